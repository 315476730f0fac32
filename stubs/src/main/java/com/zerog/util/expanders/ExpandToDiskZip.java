/*
 * Stand-in for the installer's ExpandToDiskZip: expands a zip (or jar) stream through java.util.zip
 * into the folder destName in destPath (destPath itself when destName is blank).
 */
package com.zerog.util.expanders;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ExpandToDiskZip implements ExpandToDiskInterface {
    private ExpandListener listener;
    private volatile boolean quit;

    public void a(ExpandListener listener) {
        this.listener = listener;
    }

    public void a(InputStream in, String destPath, String destName, String sourceName) throws IOException {
        File root = destName == null || destName.isEmpty() ? new File(destPath) : new File(destPath, destName);
        String rootPath = root.getCanonicalPath() + File.separator;
        ZipInputStream zip = new ZipInputStream(in);
        byte[] buf = new byte[8192];
        long done = 0;
        for (ZipEntry e; !quit && (e = zip.getNextEntry()) != null; ) {
            File f = new File(root, e.getName());
            if (!f.getCanonicalPath().startsWith(rootPath)) {
                throw new IOException(sourceName + ": entry " + e.getName() + " lies outside " + root);
            }
            boolean existed = f.exists();
            if (e.isDirectory()) {
                Files.createDirectories(f.toPath());
            } else {
                Files.createDirectories(f.getParentFile().toPath());
                try (OutputStream out = Files.newOutputStream(f.toPath())) {
                    for (int n; (n = zip.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                    }
                }
            }
            if (listener != null) {
                listener.a(f.getPath(), e.isDirectory(), !existed);
                listener.a(new ExpandEvent(this, done));
            }
        }
    }

    /** It runs inside the installer, so nothing is left to quit. */
    public boolean a() {
        return false;
    }

    public void b() {
        quit = true;
    }
}
