package comm.msg;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Resizes an item of the painted screen: 6 `short`s, old row, old col, new row, new col, rows,
 * cols.
 */
public class MResizeItem {
    private int oldRow;
    private int oldCol;
    private int newRow;
    private int newCol;
    private int rows;
    private int cols;

    public MResizeItem(int oldRow, int oldCol, int newRow, int newCol, int rows, int cols) {
        this.oldRow = oldRow;
        this.oldCol = oldCol;
        this.newRow = newRow;
        this.newCol = newCol;
        this.rows = rows;
        this.cols = cols;
    }

    /**
     * Six shorts in a fixed order, positions first and then size; each keeps only its low 16 bits.
     */
    public void write(DataOutputStream out) throws IOException {
        out.writeShort(oldRow);
        out.writeShort(oldCol);
        out.writeShort(newRow);
        out.writeShort(newCol);
        out.writeShort(rows);
        out.writeShort(cols);
    }
}
