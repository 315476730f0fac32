package comm.msg;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The login sent to a remote engine, without header: `byte` vers, `byte` remap, then `str` user,
 * password, ap, db, type, process.
 */
public class MLogin {
    public String user;
    public String password;
    public String ap;
    public String db;
    public String type;
    public String process;
    public boolean remap;
    public int vers;

    public MLogin(String user, String password, String ap, String db, String type,
                  String process, boolean remap, int vers) {
        this.user = user;
        this.password = password;
        this.ap = ap;
        this.db = db;
        this.type = type;
        this.process = process;
        this.remap = remap;
        this.vers = vers;
    }

    public void write(DataOutputStream out) throws IOException {
        // writeByte keeps only the low 8 bits, so a vers above 255 wraps.
        out.writeByte(vers);
        out.writeByte(remap ? 1 : 0);
        // The six strings must stay in this order; a null one goes out as length 0.
        Wire.writeStr(out, user);
        Wire.writeStr(out, password);
        Wire.writeStr(out, ap);
        Wire.writeStr(out, db);
        Wire.writeStr(out, type);
        Wire.writeStr(out, process);
    }
}
