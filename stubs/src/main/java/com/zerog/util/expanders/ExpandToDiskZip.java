/*
 * Stand-in for the installer's ExpandToDiskZip: expands a zip (or jar) stream through java.util.zip
 * into the folder destName in destPath (destPath itself when destName is blank). A stream that is
 * not a zip archive fails with a ZipException.
 */
package com.zerog.util.expanders;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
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
        PushbackInputStream head = new PushbackInputStream(in, 4);
        byte[] signature = head.readNBytes(4);
        head.unread(signature);
        String sig = new String(signature, StandardCharsets.ISO_8859_1);
        if (!sig.equals("PK\3\4") && !sig.equals("PK\5\6")) {  // a first entry, or the end of an empty archive
            throw new ZipException(sourceName + " is not a zip archive");
        }
        ZipInputStream zip = new ZipInputStream(head);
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
