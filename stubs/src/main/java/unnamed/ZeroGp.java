/*
 * Stand-in for the installer's ZeroGp: a zip file read through java.util.zip, its entries as ZeroGs.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZeroGp extends ZipFile {
    public ZeroGp(String path) throws IOException {
        super(path);
    }

    /** The entries. */
    public Enumeration a() {
        return Collections.enumeration(stream().map(ZeroGs::new).toList());
    }

    /** The entry of that name, or null. */
    public ZeroGs a(String name) {
        ZipEntry e = getEntry(name);
        return e == null ? null : new ZeroGs(e);
    }

    public InputStream a(ZeroGs entry) throws IOException {
        return getInputStream(entry);
    }
}
