/*
 * Sends a move-item request to the host. The four-argument constructor builds an MMoveItem from
 * the old and new row and column, and start() writes it. If the no-argument constructor was used,
 * start() writes nothing.
 */
package comm;

import comm.msg.MMoveItem;

import java.io.IOException;

public class TMoveItem extends Transaction {
    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TMoveItem.java,v 1.1.2.1 2001/11/26 15:33:08 builder Exp $";

    public static final byte type = (byte) 'L';
    public boolean success = true;

    private MMoveItem moveItem;

    public TMoveItem() {
    }

    // send a move-item request to the host
    //////////////////////////////////////////////
    public TMoveItem(int oldRow, int oldCol, int newRow, int newCol) {
        this();
        moveItem = new MMoveItem(oldRow, oldCol, newRow, newCol);
    }

    public void start() throws IOException {
        if (moveItem != null) {
            moveItem.write(out);
        }
    }
}
