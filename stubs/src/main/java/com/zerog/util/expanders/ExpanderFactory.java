/*
 * Stand-in for the installer's ExpanderFactory: picks the expander for an archive by its name. This
 * stand-in has no StuffIt expander, so a .sit archive finds no expander class.
 */
package com.zerog.util.expanders;

public class ExpanderFactory {
    public ExpandToDiskInterface a(String archivePath) throws ClassNotFoundException {
        String name = archivePath.trim().toLowerCase();
        if (name.endsWith(".zip") || name.endsWith(".jar")) {
            return new ExpandToDiskZip();
        }
        if (name.endsWith(".sit")) {
            throw new ClassNotFoundException("no StuffIt expander in this installer");
        }
        return new ExpandToDisk();
    }
}
