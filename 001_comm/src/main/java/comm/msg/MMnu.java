package comm.msg;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An item of an engine menu: `str` label, `str` command, `byte` shortcut.
 */
public class MMnu {
    public String label = "";
    public String command = "";
    public char shortcut;

    /** The command as an option number, or -1 when it is not a number. */
    public int option() {
        if (command == null) return -1;
        try {
            // trim lets " 12 " parse as 12. Any non-number, including an empty command, gives -1.
            return Integer.parseInt(command.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public void read(DataInputStream in) throws IOException {
        label = Wire.readStr(in);
        command = Wire.readStr(in);
        shortcut = (char) (in.readByte() & 0xff);
    }
}
