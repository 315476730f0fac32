package comm.msg;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The reply to a create object request: `int` handle, `int` error.
 */
public class MCreateReturn {
    private int handle;
    private int error;

    public void setHandle(int handle) {
        this.handle = handle;
    }

    public void setError(int error) {
        this.error = error;
    }

    public void write(DataOutputStream out) throws IOException {
        // Handle comes before error. Both stay 0 until set, so an unset reply reads as handle 0
        // with error 0.
        out.writeInt(handle);
        out.writeInt(error);
    }
}
