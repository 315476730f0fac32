/*
 * Receives the keymap from the host. start() reads an MKeymap into map and only then writes the
 * int 1 as an acknowledgement.
 */
package comm;

import comm.msg.MKeymap;

import java.io.IOException;

public class TKeymap extends Transaction {
    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TKeymap.java,v 1.5.2.1 2001/11/26 15:33:08 builder Exp $";

    public static final byte type = (byte) 19;
    public MKeymap map;

    public void start() throws IOException {

        // receive the keymap from the host
        ////////////////////////////////////////////////////////////////////
        map = new MKeymap();
        map.read(in);

        // acknowledge the keymap
        //////////////////////////////////////////
        out.writeInt(1);
    }
}
