/*
 * Stand-in for the installer's InstallInfoManager: the record of what an install put on the disk,
 * for its uninstaller. Each entry reads "<kind> <entry> <uninstall>", e.g. "InstallFile EF /a/b true".
 */
package com.zerog.ia.installer.util;

import java.util.Vector;

public class InstallInfoManager {
    public final Vector<String> entries = new Vector<>();

    /** Records an installed entry of a kind (an action class), and whether uninstalling removes it. */
    public void a(Class kind, String entry, boolean uninstall) {
        entries.add(kind.getSimpleName() + " " + entry + " " + uninstall);
    }
}
