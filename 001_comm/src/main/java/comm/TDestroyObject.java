/*
 * Reads a destroy-object request from the host. start() reads an MObjBlock header, and getHandle()
 * then returns that header's handle; calling getHandle() before start() throws
 * NullPointerException.
 */
package comm;

import comm.msg.MObjBlock;

import java.io.IOException;

public class TDestroyObject extends Transaction {
    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TDestroyObject.java,v 1.2.2.1 2001/11/26 15:33:08 builder Exp $";

    public static final byte type = (byte) 'B';

    private MObjBlock header;

    public int getHandle() {
        return header.getHandle();
    }

    public void start() throws IOException {
        header = new MObjBlock();
        header.read(in);
    }
}
