/*
 * Stand-in for the installer's InstallPiece, the base of everything a project holds. Here only its
 * static b: the conversion between a path as the project stores it ('/' separators) and the path on
 * this machine (native separators, ending with one).
 */
package com.zerog.ia.installer;

import java.io.File;

public class InstallPiece {
    public static final StoredPaths b = new StoredPaths();

    public static class StoredPaths {
        /** A native path in stored form; null stays null. */
        public String a(String nativePath) {
            return nativePath == null ? null : nativePath.replace(File.separatorChar, '/');
        }

        /** A stored path as a native folder path ending with a separator; null stays null. */
        public String b(String stored) {
            if (stored == null) {
                return null;
            }
            String p = stored.replace('/', File.separatorChar);
            return p.isEmpty() || p.endsWith(File.separator) ? p : p + File.separator;
        }
    }
}
