/*
 * Either requests or receives the field list of a file. If both an application and a file name are
 * set, start() writes the application as exactly 3 bytes followed by the file name as exactly 8
 * bytes. If either is null, start() reads MField blocks until one whose first fname byte is zero,
 * keeping the earlier blocks in fieldBlocks.
 */
package comm;

import comm.msg.MField;

import java.io.IOException;
import java.util.Vector;

public class TFieldList extends Transaction {
    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TFieldList.java,v 1.3.2.1 2001/11/26 15:33:08 builder Exp $";

    public static final byte type = (byte) '1';

    public Vector fieldBlocks;
    public String ap;
    public String file;

    // accessing the data area of a read FieldList Transaction
    ///////////////////////////////////////////////////////////
    public Vector getList() {
        return fieldBlocks;
    }

    public TFieldList() {
        this(null, null);
    }

    public TFieldList(String app, String filename) {
        ap = app;
        file = filename;
    }

    public void start() throws IOException {

        if (ap == null || file == null) {
            fieldBlocks = new Vector();
            MField field = new MField();
            field.read(in);
            while (field.fname[0] != 0) {
                fieldBlocks.addElement(field);
                field = new MField();
                field.read(in);
            }
        } else {
            byte[] app, filename;

            app = new byte[3];
            filename = new byte[8];
            // A name whose encoded form is shorter than 3 bytes (8 for the file name) makes
            // arraycopy throw IndexOutOfBoundsException. Longer names are cut, so "ABCD" is sent
            // as ABC.
            System.arraycopy(ap.getBytes(), 0, app, 0, 3);
            System.arraycopy(file.getBytes(), 0, filename, 0, 8);
            out.write(app);
            out.write(filename);
        }
    }
}
