/*
 * Performs the login exchange. start() writes the MLogin built by the constructor and reads one
 * status for the login itself. Only if that succeeds does it read a second status, which tells
 * whether the server started and carries the remote version. The UserDialog gets a progress line
 * before each step, and a null dialog simply skips them. The type code comes from the static
 * method type() rather than from a field.
 */
package comm;

import comm.msg.MLogin;
import comm.msg.MStatus;

import java.io.IOException;

import view.UserDialog;

public class TLogin extends Transaction {
    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TLogin.java,v 1.10.2.1 2001/11/26 15:33:08 builder Exp $";

    public boolean loginOK = false;
    public boolean serverOK = false;
    /**
     * Stays 0 unless both the login status and the server status report success.
     */
    public byte remote_version = 0;

    // user interface object
    private UserDialog ud;

    // login message
    /////////////////////////
    private MLogin login;

    public static byte type() {
        return 2;
    }

    public void start() throws IOException {
        // send the login and read the host's replies
        ///////////////////////////////
        MStatus status = new MStatus();

        if (ud != null) ud.updateStat("Sending Login transaction");
        login.write(out);
        if (ud != null) ud.updateStat("Login sent, waiting for reply");
        status.read(in);
        loginOK = status.success;

        // after a successful login the host reports whether the
        // server started
        //////////////////////////////////////////////////////////////////
        if (loginOK) {
            if (ud != null) ud.updateStat("Login OK, starting server");
            status.read(in);
            serverOK = status.success;

            if (serverOK) {
                remote_version = status.version;
            }
        }
    }

    public TLogin(String user, String password, String startAP, String startDB,
                  String startTY, String startPR, boolean remap, int vers,
                  UserDialog userDialog) {
        ud = userDialog;
        login = new MLogin(user, password, startAP, startDB, startTY, startPR,
                           remap, vers);
    }
}
