/*
 * Stand-in for the installer's ZeroGfa: the build report, where actions report files they could not
 * add. Reports go to standard error and are kept in order.
 */
package unnamed;

import java.util.Vector;

public class ZeroGfa {
    private static final ZeroGfa instance = new ZeroGfa();
    public final Vector<String> reports = new Vector<>();

    public static ZeroGfa b() {
        return instance;
    }

    /** Reports a message; fatal says whether the build cannot go on. */
    public void a(String message, boolean fatal) {
        report((fatal ? "error: " : "warning: ") + message);
    }

    /** Reports that the file name (at path) of the piece visualName could not be added. */
    public void a(String visualName, String name, String path, String message) {
        report("error: " + visualName + ": could not add " + name + " (" + path + "): " + message);
    }

    private void report(String line) {
        reports.add(line);
        System.err.println(line);
    }
}
