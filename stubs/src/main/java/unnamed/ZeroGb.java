/*
 * Stand-in for the installer's ZeroGb: what the installer knows of the host (its platform flags,
 * from os.name) and of files (paths, entry names, sizes, files beside the installer).
 */
package unnamed;

import com.zerog.ia.installer.InstallPiece;
import com.zerog.ia.installer.Installer;

import java.io.File;

public class ZeroGb {
    private static final String OS = System.getProperty("os.name", "");
    /** Mac OS X. */
    public static boolean z = OS.startsWith("Mac OS X");
    /** Classic Mac OS. */
    public static boolean y = OS.startsWith("Mac OS") && !z;
    /** Windows. */
    public static boolean an = OS.startsWith("Windows");
    /** Unix-like: everything else, Mac OS X included. */
    public static boolean ao = !an && !y;

    /** The file name beside the installer archive; null when name is blank, or when mustExist and it doesn't. */
    public static File a(String name, Installer installer, boolean mustExist) {
        if (name == null || name.trim().isEmpty() || installer == null) {
            return null;
        }
        File f = new File(installer.getArchive().getAbsoluteFile().getParentFile(), name);
        return !mustExist || f.isFile() ? f : null;
    }

    /** The native file path of name in the stored folder path; "" when both are blank. */
    public static String h(String path, String name) {
        String dir = InstallPiece.b.b(path);
        return (dir == null ? "" : dir) + (name == null ? "" : name);
    }

    /** The installer archive's entry name for name in the stored folder path (relative, '/' separated). */
    public static String j(String path, String name) {
        String dir = path == null ? "" : path.replace('\\', '/').replace(":", "").replaceAll("^/+|/+$", "");
        return (dir.isEmpty() ? "" : dir + "/") + (name == null ? "" : name);
    }

    /** The folder the installer program runs from: the system property installer.home, else the working folder. */
    public static String n() {
        return System.getProperty("installer.home", System.getProperty("user.dir"));
    }

    /** The size of a file, 0 when there is none. */
    public static long v(String path) {
        return new File(path).length();
    }
}
