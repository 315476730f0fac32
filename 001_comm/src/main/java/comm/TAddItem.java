/*
 * Sends an add-item request to the host. The four-argument constructor builds an MAddItem from its
 * arguments, and start() writes it to the output stream. If the no-argument constructor was used,
 * start() writes nothing.
 */
package comm;

import comm.msg.MAddItem;

import java.io.IOException;

public class TAddItem extends Transaction {
    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TAddItem.java,v 1.2.2.1 2001/11/26 15:33:08 builder Exp $";

    public static final byte type = (byte) 'F';
    public boolean success = true;

    private MAddItem addItem;

    public TAddItem() {
    }

    // send an add-item request to the host
    ///////////////////////////////////////
    public TAddItem(String ap, String fld, int r, int c) {
        this();
        addItem = new MAddItem(ap, fld, r, c);
    }

    public void start() throws IOException {
        if (addItem != null) {
            addItem.write(out);
        }
    }
}
