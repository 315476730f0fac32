package comm.msg;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An application of the app list: `name3`; a first byte 0 ends the list.
 */
public class MApp {
    public byte[] ap = new byte[3];

    /** The 3-byte application id, untrimmed. */
    public String getAp() {
        // Decoded with the platform default charset; all three bytes are kept, padding included.
        return new String(ap);
    }

    public void read(DataInputStream in) throws IOException {
        ap = Wire.readName(in, 3);
    }
}
