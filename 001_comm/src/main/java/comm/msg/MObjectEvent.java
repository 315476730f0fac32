package comm.msg;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An event of a local object, with its own header: header(67, 8), `int` handle, `int` error.
 */
public class MObjectEvent {
    private static final byte COMMAND = (byte) 'C';

    private int handle;
    private int error;

    public void setHandle(int handle) {
        this.handle = handle;
    }

    public void setError(int error) {
        this.error = error;
    }

    public void write(DataOutputStream out) throws IOException {
        // Length 8 covers the two ints that follow. The header is written here, so callers must
        // not write one.
        new MFunction(8, COMMAND).write(out);
        out.writeInt(handle);
        out.writeInt(error);
    }
}
