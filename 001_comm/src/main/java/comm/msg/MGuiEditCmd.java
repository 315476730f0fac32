package comm.msg;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A screen painter command: 8 `int`s (cmd, subCmd, pixel old row/col, pixel new row/col, size
 * rows/cols), then `str` ap, `str` fld. cmd 1 moves by pixels, 2 resizes by pixels.
 */
public class MGuiEditCmd {
    private int cmd;
    private int subCmd;
    private int pOldRow;
    private int pOldCol;
    private int pNewRow;
    private int pNewCol;
    private int sRows;
    private int sCols;
    private String ap;
    private String fld;

    public MGuiEditCmd(int cmd, int subCmd, int pOldRow, int pOldCol, int pNewRow, int pNewCol,
                       int sRows, int sCols, String ap, String fld) {
        this.cmd = cmd;
        this.subCmd = subCmd;
        this.pOldRow = pOldRow;
        this.pOldCol = pOldCol;
        this.pNewRow = pNewRow;
        this.pNewCol = pNewCol;
        this.sRows = sRows;
        this.sCols = sCols;
        this.ap = ap;
        this.fld = fld;
    }

    public void write(DataOutputStream out) throws IOException {
        // All eight numbers are full ints, unlike MMoveItem and MResizeItem, which send shorts.
        // The order cmd, subCmd, old, new, size is fixed.
        out.writeInt(cmd);
        out.writeInt(subCmd);
        out.writeInt(pOldRow);
        out.writeInt(pOldCol);
        out.writeInt(pNewRow);
        out.writeInt(pNewCol);
        out.writeInt(sRows);
        out.writeInt(sCols);
        // A null ap or fld goes out as an empty string.
        Wire.writeStr(out, ap);
        Wire.writeStr(out, fld);
    }
}
