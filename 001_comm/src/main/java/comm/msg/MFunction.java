package comm.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The header in front of every command and request: `byte` command, `int` length. The length is
 * informational only.
 */
public class MFunction {
    public byte command;
    public int length;

    public MFunction() {
    }

    public MFunction(int length, byte command) {
        this.length = length;
        this.command = command;
    }

    public void read(DataInputStream in) throws IOException {
        command = in.readByte();
        // The body is not bounded by length. A reader that takes too few or too many bytes throws
        // the stream out of step.
        length = in.readInt();
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeByte(command);
        out.writeInt(length);
    }
}
