/*
 * Sends an object-event reply to the host. setReturnError and setReturnHandle fill an MObjectEvent
 * that is created on first use, and start() writes it. If neither setter was called first, start()
 * throws NullPointerException.
 */
package comm;

import comm.msg.MObjectEvent;

import java.io.IOException;

public class TObjectEvent extends Transaction {
    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TObjectEvent.java,v 1.2.2.1 2001/11/26 15:33:08 builder Exp $";

    public static final byte type = (byte) 'C';

    private MObjectEvent retBlock;

    public void setReturnError(int error_code) {
        if (retBlock == null)
            retBlock = new MObjectEvent();

        retBlock.setError(error_code);
    }

    public void setReturnHandle(int return_handle) {
        if (retBlock == null)
            retBlock = new MObjectEvent();

        retBlock.setHandle(return_handle);
    }

    public void start() throws IOException {
        retBlock.write(out);
    }
}
