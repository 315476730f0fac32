/*
 * Answers the host's init transaction in a single pass. start() reads one byte into disable, where
 * any nonzero value sets it. It then writes an MFunction header with command 3 and an MStatus
 * carrying IOHandler.vers.
 */
package comm;

import comm.msg.MFunction;
import comm.msg.MStatus;

import java.io.IOException;

public class TInit extends Transaction {
    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TInit.java,v 1.6.2.1 2001/11/26 15:33:08 builder Exp $";

    public static final byte type = (byte) 10;
    public boolean disable = false;

    public void start() throws IOException {
        // read the disable flag
        /////////////
        disable = (in.read() != 0);

        // send both transactions in one shot!
        //////////////////////////////////////
        MStatus status = new MStatus((byte) 0, (byte) IOHandler.vers);
        // The header's length is taken from the status so that it describes the block written
        // right after it.
        MFunction header = new MFunction(status.length(), (byte) 3);

        header.write(out);
        status.write(out);
    }
}
