/*
 * Exchanges feature masks with the host. While no client mask has been set, start() reads the
 * server mask as an int. After setCliMask, start() writes the client mask instead. Both getters
 * return 0 for a mask that was never set or read.
 */
package comm;

import java.io.IOException;

public class TFeatureExch extends Transaction {
    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TFeatureExch.java,v 1.2.2.1 2001/11/26 15:33:08 builder Exp $";

    public static final byte type = (byte) 'D';

    private Integer cliMask;
    private Integer srvMask;

    public int getCliMask() {
        if (cliMask == null)
            return 0;
        else
            return cliMask;
    }

    public int getSrvMask() {
        if (srvMask == null)
            return 0;
        else
            return srvMask;
    }

    public void setCliMask(int newValue) {
        cliMask = new Integer(newValue);
    }

    public void setSrvMask(int newValue) {
        srvMask = new Integer(newValue);
    }

    public void start() throws IOException {
        if (cliMask == null)
            srvMask = new Integer(in.readInt());
        else
            if (cliMask != null)
                out.writeInt(cliMask.intValue());
    }
}
