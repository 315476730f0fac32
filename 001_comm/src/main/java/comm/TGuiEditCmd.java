/*
 * Posts an edit command to the host to be run. One constructor builds an MGuiEditCmd from the
 * command, subcommand, old and new positions, size, application and field, and another takes a
 * ready-made MGuiEditCmd. In both cases start() writes it. If the no-argument constructor was
 * used, start() writes nothing.
 */
package comm;

import comm.msg.MGuiEditCmd;

import java.io.IOException;

public class TGuiEditCmd extends Transaction {
    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TGuiEditCmd.java,v 1.1.2.1 2001/11/26 15:33:08 builder Exp $";

    public static final byte type = (byte) 'R';
    public boolean success = true;

    private MGuiEditCmd editCmd;

    public TGuiEditCmd() {
    }

    // post a command to the host to be run
    ///////////////////////////////////////
    public TGuiEditCmd(int cmd, int subCmd, int pOldRow, int pOldCol, int pNewRow, int pNewCol,
            int sRows, int sCols, String ap, String fld) {
        this();
        editCmd = new MGuiEditCmd(cmd, subCmd, pOldRow, pOldCol, pNewRow, pNewCol, sRows, sCols,
                ap, fld);
    }
    public TGuiEditCmd(MGuiEditCmd cmd) {
        this();
        editCmd = cmd;
    }

    public void start() throws IOException {
        if (editCmd != null) {
            editCmd.write(out);
        }
    }
}
