/*
 * Either requests or receives the file list of an application. If an application is set, start()
 * writes its first 3 encoded bytes. If it is null, start() reads MFile blocks until one whose
 * first fname byte is zero, keeping the earlier blocks in fileBlocks for getList().
 */
package comm;

import comm.msg.MFile;

import java.io.IOException;
import java.util.Vector;

public class TFileList extends Transaction {
    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TFileList.java,v 1.4.2.1 2001/11/26 15:33:08 builder Exp $";

    public static final byte type = (byte) 29;
    public Vector fileBlocks;
    public String ap;

    // accessing the data area of a read FileList Transaction
    ///////////////////////////////////////////////////////////
    public Vector getList() {
        return fileBlocks;
    }

    public TFileList() {
        this(null);
    }

    public TFileList(String app) {
        ap = app;
    }

    public void start() throws IOException {

        if (ap == null) {
            fileBlocks = new Vector();
            MFile file = new MFile();
            file.read(in);
            while (file.fname[0] != 0) {
                fileBlocks.addElement(file);
                file = new MFile();
                file.read(in);
            }
        } else {
            byte[] app;

            app = new byte[3];
            // An application name shorter than 3 encoded bytes makes arraycopy throw
            // IndexOutOfBoundsException; a longer name is cut to 3 bytes.
            System.arraycopy(ap.getBytes(), 0, app, 0, 3);
            out.write(app);
        }
    }
}
