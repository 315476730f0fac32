/*
 * Sends a raw date and its screen position to the host. start() writes the row and the column as
 * one byte each, then the raw bytes with no length prefix.
 */
package comm;

import java.io.IOException;

public class TFormatDate extends Transaction {
    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TFormatDate.java,v 1.1.2.1 2001/11/26 15:33:08 builder Exp $";

    public static final byte type = (byte) 'T';

    // xmit data
    private byte row;
    private byte col;
    private byte[] rawDate;

    public TFormatDate(int r, int c, byte[] raw) {
        // The casts keep only the low 8 bits, so a row of 300 is written as 44.
        row = (byte) r;
        col = (byte) c;
        rawDate = raw;
    }

    public void start() throws IOException {
        out.write(row);
        out.write(col);
        out.write(rawDate);
    }
}
