/*
 * Reads the host's list of application blocks. start() reads MApp blocks one after another into a
 * fresh Vector, which getList() returns.
 */
package comm;

import comm.msg.MApp;

import java.io.IOException;
import java.util.Vector;

public class TAppList extends Transaction {
    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TAppList.java,v 1.2.2.1 2001/11/26 15:33:08 builder Exp $";

    public static final byte type = (byte) 28;
    public Vector appBlocks;

    // accessing the data area of a read AppList Transaction
    ///////////////////////////////////////////////////////////
    public Vector getList() {
        return appBlocks;
    }

    public void start() throws IOException {
        appBlocks = new Vector();
        MApp app = new MApp();
        app.read(in);
        // A block whose first ap byte is zero ends the list and is not added.
        while (app.ap[0] != 0) {
            appBlocks.addElement(app);
            app = new MApp();
            app.read(in);
        }
    }
}
