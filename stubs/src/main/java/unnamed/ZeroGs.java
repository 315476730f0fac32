/*
 * Stand-in for the installer's ZeroGs: a zip entry, d its expanded size.
 */
package unnamed;

import java.util.zip.ZipEntry;

public class ZeroGs extends ZipEntry {
    public final long d;

    public ZeroGs(ZipEntry e) {
        super(e);
        d = e.getSize();
    }
}
