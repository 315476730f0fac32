package comm.msg;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The head of a local object request: `int` handle (0 on create), `str` name (class or method),
 * `short` arg count.
 */
public class MObjBlock {
    private int handle;
    private String name = "";
    private int argCount;

    public MObjBlock() {
    }

    public MObjBlock(int handle) {
        this.handle = handle;
    }

    public int getHandle() {
        return handle;
    }

    /** The name, read as a class name (create). */
    public String getClassName() {
        // Both getters return the same name; which one applies depends on whether the request is a
        // create or an invoke.
        return name;
    }

    /** The name, read as a method name (invoke). */
    public String getMethodName() {
        return name;
    }

    public int getArgCount() {
        return argCount;
    }

    public void read(DataInputStream in) throws IOException {
        handle = in.readInt();
        name = Wire.readStr(in);
        // Read as a signed short, so 0x8000 and above come out negative.
        argCount = in.readShort();
    }
}
