package comm.msg;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The buttons of a screen: `short` count, per button `short` row, col, rows, cols, option,
 * `byte` widget, `str` label, `str` image.
 */
public class MButton {
    public Vector<Item> buttons = new Vector<Item>();

    /** One button; row and col are 1-based, image is empty or `cacheSig|group`. */
    public static class Item {
        public int row;
        public int col;
        public int rows;
        public int cols;
        public int option;
        public byte widget;
        public String label;
        public String image;
    }

    public MButton() {
    }

    public void read(DataInputStream in) throws IOException {
        // A negative count reads no buttons.
        int count = in.readShort();
        // Math.max is needed because the Vector constructor throws on a negative capacity.
        buttons = new Vector<Item>(Math.max(count, 0));
        for (int i = 0; i < count; i++) {
            Item item = new Item();
            item.row = in.readShort();
            item.col = in.readShort();
            item.rows = in.readShort();
            item.cols = in.readShort();
            item.option = in.readShort();
            item.widget = in.readByte();
            // Label and image come after the fixed fields; reading them out of order shifts every
            // later button.
            item.label = Wire.readStr(in);
            item.image = Wire.readStr(in);
            buttons.addElement(item);
        }
    }
}
