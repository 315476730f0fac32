/*
 * Collects row, column and value entries with add() and sends them all at once. start() writes the
 * entry count as an int, then writes each MLongData in the order it was added. With no entries,
 * only the count 0 is sent.
 */
package comm;

import comm.msg.MLongData;

import java.io.IOException;
import java.util.Vector;

public class TLongData extends Transaction {
    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TLongData.java,v 1.1.2.2 2001/12/12 14:48:30 builder Exp $";

    public static final byte type = (byte) 'V';

    // xmit data
    private Vector data = new Vector();

    /**
     * Byte and String values each get their own MLongData constructor; both keep the order in
     * which entries are added.
     */
    public void add(int row, int col, byte[] value) {
        data.addElement(new MLongData(row, col, value));
    }

    public void add(int row, int col, String value) {
        data.addElement(new MLongData(row, col, value));
    }

    public void start() throws IOException {
        int count = data.size();

        out.writeInt(count);
        if (count > 0) {
            MLongData longData = null;

            for (int i=0; i < count; i++) {
                longData = (MLongData) data.elementAt(i);
                longData.write(out);
            }
        }
    }
}
