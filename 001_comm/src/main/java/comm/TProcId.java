/*
 * Reads a process id sent by the host as a short length followed by that many bytes, decoded with
 * the platform default charset; pid() returns null until start() runs.
 */
package comm;

import java.io.IOException;

public class TProcId extends Transaction {
    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TProcId.java,v 1.4.2.1 2001/11/26 15:33:08 builder Exp $";

    public static final byte type = (byte) 'E';

    private String pid;

    public String pid() {
        return pid;
    }

    public void start() throws IOException {
        // read the process id from the host
        /////////////////////////////
        int length = in.readShort();
        byte[] data = new byte[length];

        in.readFully(data);
        pid = new String(data);
    }
}
