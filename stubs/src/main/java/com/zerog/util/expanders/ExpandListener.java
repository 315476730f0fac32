/*
 * Stand-in for the installer's ExpandListener: told of an expander's progress and of every file and
 * folder it expands.
 */
package com.zerog.util.expanders;

public interface ExpandListener {
    void a(ExpandEvent e);

    /** An expanded entry; allowOverrideUninstall is false when it was on the disk before. */
    void a(String path, boolean isDirectory, boolean allowOverrideUninstall);
}
