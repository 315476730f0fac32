package comm.msg;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A field of a screen: `short` row, col, rows, cols (1-based; cols 0 ends the list), `byte` type,
 * `byte` flags, `str` ap, `str` name and, with field widgets, `byte` widget and `str` extra.
 */
public class MFld {
    /**
     * These are bit masks for flags, which may carry several at once; test each with (flags &
     * MASK) != 0.
     */
    public static final int UPPER = 1;
    public static final int PROTECTED = 2;
    public static final int PASSWORD = 4;
    public static final int SCAN = 8;
    public static final int LONG_DATA = 16;

    public int row;
    public int col;
    public int rows;
    public int cols;
    /** 'A' alpha, 'N' numeric, 'D' date, 'L' logic. */
    public byte type;
    public byte flags;
    public String ap;
    public String name;
    public byte widget;
    public String extra = "";

    /**
     * Must match the peer: widget and extra are on the wire only with field widgets. Otherwise
     * widget stays 0 and extra stays "".
     */
    private boolean widgets;

    public MFld(boolean widgets) {
        this.widgets = widgets;
    }

    public int getCols() {
        return cols;
    }

    /** Reads the whole record, the terminator (cols 0) included. */
    public void read(DataInputStream in) throws IOException {
        row = in.readShort();
        col = in.readShort();
        rows = in.readShort();
        // cols 0 ends the list, yet the rest of that record still follows and is read.
        cols = in.readShort();
        type = in.readByte();
        flags = in.readByte();
        ap = Wire.readStr(in);
        name = Wire.readStr(in);
        if (widgets) {
            widget = in.readByte();
            extra = Wire.readStr(in);
        }
    }
}
