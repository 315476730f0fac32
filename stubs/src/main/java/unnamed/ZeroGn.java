/*
 * Stand-in for the installer's ZeroGn: its File.
 */
package unnamed;

import java.io.File;

public class ZeroGn extends File {
    public ZeroGn(String parent, String child) {
        super(parent, child);
    }

    public ZeroGn(File parent, String child) {
        super(parent, child);
    }

    /** The absolute form of a path. */
    public static String c(String path) {
        return new File(path).getAbsolutePath();
    }
}
