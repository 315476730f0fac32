/*
 * Reads a URL sent by the host as a short length followed by that many bytes, decoded with the
 * platform default charset; url() returns null until start() runs.
 */
package comm;

import java.io.IOException;

public class TLoadUrl extends Transaction {
    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TLoadUrl.java,v 1.6.2.1 2001/11/26 15:33:08 builder Exp $";

    public static final byte type = (byte) 26;
    private String url;

    public void start() throws IOException {
        // read the url from the host
        /////////////////////////////
        int length = in.readShort();
        byte[] data = new byte[length];

        in.readFully(data);
        url = new String(data);
    }

    public String url() {
        return url;
    }
}
