package comm.msg;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An edit command deferred to the engine: 4 `short`s row, col, height, width, then `int` op.
 */
public class MDeferEdit {
    private int row;
    private int col;
    private int height;
    private int width;
    private int op;

    public MDeferEdit(int row, int col, int height, int width, int op) {
        this.row = row;
        this.col = col;
        this.height = height;
        this.width = width;
        this.op = op;
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeShort(row);
        out.writeShort(col);
        out.writeShort(height);
        out.writeShort(width);
        // op goes out as a full int, while the four geometry values are cut to 16 bits by
        // writeShort.
        out.writeInt(op);
    }
}
