/*
 * Answers a host ping: start() reads nothing and writes back one MStatus built from 0 and false.
 */
package comm;

import comm.msg.MStatus;

import java.io.IOException;

public class TPing extends Transaction {
    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TPing.java,v 1.5.2.1 2001/11/26 15:33:08 builder Exp $";

    public static final byte type = (byte) 25;

    public void start() throws IOException {

        // send a status message back to the host
        /////////////////////////////////////////////////////////////
        MStatus status = new MStatus((byte) 0, false);
        status.write(out);
    }
}
