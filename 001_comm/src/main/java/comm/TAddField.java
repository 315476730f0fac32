/*
 * Reads a list of field blocks from the host. start() builds a fresh Vector and reads MFld blocks
 * from the inherited input stream, keeping each block until one reports zero columns. getList()
 * then returns that Vector. The flag given to the constructor is passed to every MFld that start()
 * creates.
 */
package comm;

import comm.msg.MFld;

import java.io.IOException;
import java.util.Vector;

public class TAddField extends Transaction {
    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TAddField.java,v 1.3.2.1 2001/11/26 15:33:08 builder Exp $";

    public static final byte type = (byte) 'H';
    public Vector fldBlocks;
    private boolean readFldWidgets = false;

    // accessing the data area of a read AddField Transaction
    ///////////////////////////////////////////////////////////
    public Vector getList() {
        return fldBlocks;
    }

    public TAddField(boolean fldWidgets) {
        readFldWidgets = fldWidgets;
    }

    // read field blocks until one with zero columns ends the list
    /////////////////////////////////////////////////////////////////
    public void start() throws IOException {

        fldBlocks = new Vector();
        MFld fld = new MFld(readFldWidgets);
        fld.read(in);
        // The block with zero columns only ends the list and is never stored.
        while (fld.getCols() != 0) {
            fldBlocks.addElement(fld);
            fld = new MFld(readFldWidgets);
            fld.read(in);
        }
    }
}
