/*
 * Stand-in for the installer's ZipLayer: the installer archive being built, to which actions add
 * their source files under an entry name.
 */
package com.zerog.ia.installer.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipLayer implements Closeable {
    private final ZipOutputStream out;

    public ZipLayer(File archive) throws IOException {
        out = new ZipOutputStream(new FileOutputStream(archive));
    }

    /**
     * Adds the file name in folder path (native; null for the working folder) as entryName,
     * deflated at level (0: stored as is). pathProp and nameProp are the action's properties that
     * named it, for the message when it is missing.
     */
    public void a(String path, String pathProp, String name, String nameProp, Object action, int level, String entryName)
            throws IOException {
        File file = new File(path, name);
        if (!file.isFile()) {
            throw new FileNotFoundException(action.getClass().getSimpleName() + " " + pathProp + "/" + nameProp + ": no file " + file);
        }
        out.setLevel(level);
        out.putNextEntry(new ZipEntry(entryName));
        Files.copy(file.toPath(), out);
        out.closeEntry();
    }

    public void close() throws IOException {
        out.close();
    }
}
