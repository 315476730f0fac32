/*
 * Posts a deferred edit command to the host. The five-argument constructor builds an MDeferEdit
 * from the row, column, height, width and op values, and start() writes it. If the no-argument
 * constructor was used, start() writes nothing.
 */
package comm;

import comm.msg.MDeferEdit;

import java.io.IOException;

public class TDeferEdit extends Transaction {
    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TDeferEdit.java,v 1.1.2.1 2001/11/26 15:33:08 builder Exp $";

    public static final byte type = (byte) 'N';
    public boolean success = true;

    private MDeferEdit deferEdit;

    public TDeferEdit() {
    }

    // post a command to be crammed in edit buffer
    //////////////////////////////////////////////
    public TDeferEdit(int row, int col, int height, int width, int op) {
        this();
        deferEdit = new MDeferEdit(row, col, height, width, op);
    }

    public void start() throws IOException {
        if (deferEdit != null) {
            deferEdit.write(out);
        }
    }
}
