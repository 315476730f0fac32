package comm.msg;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A field of the field list: `name8`, `byte` type, `str` description; a first name byte 0 ends
 * the list.
 */
public class MField {
    public byte[] fname = new byte[8];
    private byte type;
    private String desc = "";

    /** The field name without its padding. */
    public String getFieldname() {
        // trim also strips padding bytes below space, such as 0 bytes, not only spaces.
        return new String(fname).trim();
    }

    public String getDesc() {
        return desc;
    }

    /** 9 alpha, 10 numeric, 11 date. */
    public int getType() {
        return type;
    }

    public void read(DataInputStream in) throws IOException {
        fname = Wire.readName(in, 8);
        // The type is read even for the terminating record, whose first name byte is 0.
        type = in.readByte();
        desc = Wire.readStr(in);
    }
}
