package comm.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A status reply: `byte` code, `byte` success 0/1, `byte` version.
 */
public class MStatus {
    public byte code;
    public boolean success;
    public byte version;

    public MStatus() {
    }

    /** A successful status carrying a version. */
    public MStatus(byte code, byte version) {
        this.code = code;
        this.success = true;
        this.version = version;
    }

    /** A status with version 0. */
    public MStatus(byte code, boolean success) {
        this.code = code;
        this.success = success;
        this.version = 0;
    }

    /** Bytes on the wire. */
    public int length() {
        // Three single bytes: code, success, version. Keep this in step with read and write.
        return 3;
    }

    /** Reads from a raw stream (the local-engine path passes the socket stream). */
    public void read(InputStream in) throws IOException {
        // Wraps the stream only when it is not already a DataInputStream; exactly three bytes are
        // consumed.
        read(Wire.data(in));
    }

    public void read(DataInputStream in) throws IOException {
        code = in.readByte();
        // Any nonzero byte counts as success; write always sends exactly 1 or 0.
        success = in.readByte() != 0;
        version = in.readByte();
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeByte(code);
        out.writeByte(success ? 1 : 0);
        out.writeByte(version);
    }
}
