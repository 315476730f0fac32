package comm.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The SHOW block, both ways: `byte` mode, `short` row, col (cursor, 1-based), `short` option,
 * `short` box count, per box `short` row, col, rows, cols and, with box widgets, `str` title.
 */
public class MDisplay {
    public byte mode;
    public int row;
    public int col;
    public int option;
    public Vector<Box> boxes = new Vector<Box>();
    /**
     * Not on the wire; Document compares it with the buttons already shown to decide whether to
     * rebuild them.
     */
    public MButton button;

    /**
     * Must match the peer's setting: a title is present only with box widgets, and a mismatch
     * misaligns every later box.
     */
    private boolean boxWidgets;

    /** A box drawn on the screen; row and col are 1-based. */
    public static class Box {
        public int row;
        public int col;
        public int rows;
        public int cols;
        public String title = "";
    }

    public MDisplay(boolean boxWidgets, MButton button) {
        this.boxWidgets = boxWidgets;
        this.button = button;
    }

    public void read(DataInputStream in) throws IOException {
        mode = in.readByte();
        row = in.readShort();
        col = in.readShort();
        option = in.readShort();
        int count = in.readShort();
        // A negative count reads no boxes; Math.max keeps the Vector capacity legal.
        boxes = new Vector<Box>(Math.max(count, 0));
        for (int i = 0; i < count; i++) {
            Box box = new Box();
            box.row = in.readShort();
            box.col = in.readShort();
            box.rows = in.readShort();
            box.cols = in.readShort();
            // Without box widgets there is no title on the wire, and the Box keeps its "" title.
            if (boxWidgets) box.title = Wire.readStr(in);
            boxes.addElement(box);
        }
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeByte(mode);
        out.writeShort(row);
        out.writeShort(col);
        out.writeShort(option);
        // A null box list goes out as count 0; read never leaves the list null.
        int count = (boxes == null) ? 0 : boxes.size();
        out.writeShort(count);
        for (int i = 0; i < count; i++) {
            Box box = boxes.elementAt(i);
            out.writeShort(box.row);
            out.writeShort(box.col);
            out.writeShort(box.rows);
            out.writeShort(box.cols);
            if (boxWidgets) Wire.writeStr(out, box.title);
        }
    }
}
