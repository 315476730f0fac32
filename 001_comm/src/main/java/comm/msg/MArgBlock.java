package comm.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An argument or return value: `byte` 'S' + `str`, or `byte` 'I' + `int` (an Integer).
 */
public class MArgBlock {
    private static final byte STRING = (byte) 'S';
    private static final byte INTEGER = (byte) 'I';

    private Object data;

    public Object getDataObject() {
        return data;
    }

    public void setDataObject(Object obj) {
        data = obj;
    }

    public void read(DataInputStream in) throws IOException {
        byte tag = in.readByte();
        // Any tag other than 'I' or 'S' aborts the read, and the value bytes after the tag are
        // left unread.
        if (tag == INTEGER) {
            data = Integer.valueOf(in.readInt());
        } else if (tag == STRING) {
            data = Wire.readStr(in);
        } else {
            throw new IOException("MArgBlock: unknown argument type " + tag);
        }
    }

    /** Integers (and other whole numbers) go out as 'I'; anything else as its string, 'S'. */
    public void write(DataOutputStream out) throws IOException {
        // Long, Float and other Number types fail this test, so they go out as their text under
        // 'S'.
        if (data instanceof Integer || data instanceof Short || data instanceof Byte) {
            out.writeByte(INTEGER);
            out.writeInt(((Number) data).intValue());
        } else {
            out.writeByte(STRING);
            // Null goes out as an empty string, which reads back as "" rather than null.
            Wire.writeStr(out, (data == null) ? "" : data.toString());
        }
    }
}
