package comm.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A block of screen data: `int` count, then count bytes, ints or shorts.
 */
public class MDataBlock {
    private byte[] data;

    public MDataBlock() {
    }

    /** A block of bytes to send. */
    public MDataBlock(byte[] data) {
        this.data = data;
    }

    /** Writes the byte block (an unset block goes out with count 0). */
    public void write(DataOutputStream out) throws IOException {
        int count = (data == null) ? 0 : data.length;
        out.writeInt(count);
        // Count 0 writes no bytes, so a null array and an empty array look the same to the reader.
        if (count > 0) out.write(data);
    }

    public byte[] readBytes(DataInputStream in) throws IOException {
        int count = in.readInt();
        // A negative count throws NegativeArraySizeException before any data bytes are consumed.
        data = new byte[count];
        in.readFully(data);
        return data;
    }

    public int[] readInts(DataInputStream in) throws IOException {
        int count = in.readInt();
        int[] values = new int[count];
        // Unlike readBytes, the ints are returned but not kept in data.
        for (int i = 0; i < count; i++) values[i] = in.readInt();
        return values;
    }

    /** Reads shorts, sign-extended, so a short -1 stays -1 (unchanged). */
    public int[] readShortsToInts(DataInputStream in) throws IOException {
        int count = in.readInt();
        int[] values = new int[count];
        // Sign extension: 0xFFFF reads as -1 and 0x8000 reads as -32768.
        for (int i = 0; i < count; i++) values[i] = in.readShort();
        return values;
    }
}
