package comm.msg;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * A keymap: `int` id, `short` count, per key `int` key code (KeyEvent.VK_*), `int` modifiers
 * (InputEvent masks), `short` option.
 */
public class MKeymap {
    public Integer id;

    private Hashtable<Long, Integer> options = new Hashtable<Long, Integer>();

    public MKeymap() {
    }

    /** The option mapped to a key code with exactly these modifiers, or -1. */
    public int optionFor(int keyCode, int modifiers) {
        Integer option = options.get(key(keyCode, modifiers));
        return (option == null) ? -1 : option.intValue();
    }

    public void read(DataInputStream in) throws IOException {
        id = Integer.valueOf(in.readInt());
        int count = in.readShort();
        options = new Hashtable<Long, Integer>();
        for (int i = 0; i < count; i++) {
            int keyCode = in.readInt();
            int modifiers = in.readInt();
            int option = in.readShort();
            options.put(key(keyCode, modifiers), Integer.valueOf(option));
        }
    }

    private static Long key(int keyCode, int modifiers) {
        // The key code sits in the high 32 bits and the modifiers in the low 32. The mask stops
        // negative modifiers from sign-extending over the key code; code 10 with modifiers 64
        // gives 0x0000000A00000040.
        return Long.valueOf(((long) keyCode << 32) | (modifiers & 0xffffffffL));
    }
}
