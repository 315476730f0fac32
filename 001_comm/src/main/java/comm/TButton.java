package comm;

import comm.msg.MButton;

import java.io.IOException;

public class TButton extends Transaction {
    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TButton.java,v 1.1.2.1 2001/11/26 15:33:08 builder Exp $";

    public static final byte type = (byte) 'K';
    public MButton button;

    public void start() throws IOException {

        // read the button information from the host unless the
        // button member is already set
        //////////////////////////////////////////////////////////////////
        if (button == null) {
            button = new MButton();
            button.read(in);
        }
    }
}
