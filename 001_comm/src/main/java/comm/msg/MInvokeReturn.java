package comm.msg;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The status of an invoke reply: `int` error; the return value follows as an MArgBlock.
 */
public class MInvokeReturn {
    private int error;

    public void setError(int error) {
        this.error = error;
    }

    public void write(DataOutputStream out) throws IOException {
        // Only the error is written here; the caller must write the MArgBlock return value right
        // after it.
        out.writeInt(error);
    }
}
