/*
 * Represents the finish transaction type; its start() neither reads nor writes any data.
 */
package comm;

public class TFinish extends Transaction {
    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TFinish.java,v 1.5.2.1 2001/11/26 15:33:08 builder Exp $";

    public static final byte type = (byte) 14;

    public void start() {
    }
}
