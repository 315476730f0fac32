package comm.msg;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Adds a field to the painted screen: `str` ap, `str` fld, `short` row, `short` col.
 */
public class MAddItem {
    private String ap;
    private String fld;
    private int row;
    private int col;

    public MAddItem(String ap, String fld, int r, int c) {
        this.ap = ap;
        this.fld = fld;
        this.row = r;
        this.col = c;
    }

    public void write(DataOutputStream out) throws IOException {
        Wire.writeStr(out, ap);
        Wire.writeStr(out, fld);
        // writeShort keeps only the low 16 bits, so row and col must fit in a short.
        out.writeShort(row);
        out.writeShort(col);
    }
}
