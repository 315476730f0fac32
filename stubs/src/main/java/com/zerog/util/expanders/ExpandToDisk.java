/*
 * Stand-in for the installer's ExpandToDisk: "expands" by writing the stream untouched as one file,
 * named destName (or sourceName when destName is blank) in destPath.
 */
package com.zerog.util.expanders;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ExpandToDisk implements ExpandToDiskInterface {
    private ExpandListener listener;
    private volatile boolean quit;

    public void a(ExpandListener listener) {
        this.listener = listener;
    }

    public void a(InputStream in, String destPath, String destName, String sourceName) throws IOException {
        if (in == null) {
            throw new IOException("no archive stream for " + sourceName);
        }
        File file = new File(destPath, destName == null || destName.trim().isEmpty() ? sourceName : destName);
        boolean existed = file.exists();
        file.getParentFile().mkdirs();
        byte[] buf = new byte[8192];
        long done = 0;
        try (OutputStream out = new FileOutputStream(file)) {
            for (int n; !quit && (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                done += n;
                if (listener != null) {
                    listener.a(new ExpandEvent(this, done));
                }
            }
        }
        if (listener != null) {
            listener.a(file.getPath(), false, !existed);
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
