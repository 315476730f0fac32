package comm.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shared encodings of the message classes: `str` (short length + bytes) and the fixed, space
 * padded names.
 */
final class Wire {

    private Wire() {
    }

    /** Reads a `str`; length 0 gives "". */
    static String readStr(DataInputStream in) throws IOException {
        int len = in.readShort();
        // A negative length is treated like 0, and no bytes after the length are read.
        if (len <= 0) return "";
        byte[] data = new byte[len];
        in.readFully(data);
        // Decoded with the platform default charset, the same one getBytes uses in writeStr.
        return new String(data);
    }

    /** Writes a `str`; null goes out as length 0. */
    static void writeStr(DataOutputStream out, String s) throws IOException {
        byte[] data = (s == null) ? new byte[0] : s.getBytes();
        // The byte length must fit in a short; writeShort keeps only the low 16 bits.
        out.writeShort(data.length);
        out.write(data);
    }

    /** Reads a fixed-size name (name3, name8) into a new array. */
    static byte[] readName(DataInputStream in, int size) throws IOException {
        byte[] name = new byte[size];
        in.readFully(name);
        return name;
    }

    /** The stream itself when it is a DataInputStream already, otherwise a wrapper. */
    static DataInputStream data(InputStream in) {
        return (in instanceof DataInputStream) ? (DataInputStream) in : new DataInputStream(in);
    }
}
