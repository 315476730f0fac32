package comm.msg;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A file of the file list: `name8`, `byte` type; a first name byte 0 ends the list.
 */
public class MFile {
    public byte[] fname = new byte[8];
    private byte type;

    /** All 8 name bytes, untrimmed, as a field list request needs them. */
    public String getFilename() {
        return new String(fname);
    }

    /** 0 none, 1 disk, 2 memory. */
    public int getType() {
        return type;
    }

    public void read(DataInputStream in) throws IOException {
        // type is read for the terminating record too, so the end of the list is decided from
        // fname[0], not here.
        fname = Wire.readName(in, 8);
        type = in.readByte();
    }
}
