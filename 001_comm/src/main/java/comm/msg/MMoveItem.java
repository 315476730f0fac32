package comm.msg;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Moves an item of the painted screen: 4 `short`s, old row, old col, new row, new col.
 */
public class MMoveItem {
    private int oldRow;
    private int oldCol;
    private int newRow;
    private int newCol;

    public MMoveItem(int oldRow, int oldCol, int newRow, int newCol) {
        this.oldRow = oldRow;
        this.oldCol = oldCol;
        this.newRow = newRow;
        this.newCol = newCol;
    }

    public void write(DataOutputStream out) throws IOException {
        // Each value keeps only its low 16 bits. The order old row, old col, new row, new col is
        // fixed.
        out.writeShort(oldRow);
        out.writeShort(oldCol);
        out.writeShort(newRow);
        out.writeShort(newCol);
    }
}
