/*
 * Stand-in for the installer's FileAction: an action with a source file (bundled into the installer
 * archive at build time) and a destination (a name in a folder of the target machine).
 */
package com.zerog.ia.installer;

import com.zerog.ia.installer.util.ZipLayer;

import java.beans.Beans;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import unnamed.ZeroGas;
import unnamed.ZeroGb;

public abstract class FileAction extends Action {
    private String sourceName;
    private String sourcePath;
    private String destinationPath = "$USER_INSTALL_DIR$";
    /** The destination name. */
    protected String d;
    private boolean shouldUninstall = true;
    /** Set by a subclass that bundles its files itself. */
    public boolean handledInSubClass;

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String name) {
        sourceName = name;
    }

    /** The source folder, in stored form. */
    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String path) {
        sourcePath = InstallPiece.b.a(path);
    }

    public String getDestinationName() {
        return d;
    }

    public void setDestinationName(String name) {
        d = name;
    }

    /** The destination folder with its $VARIABLES$ substituted, ending with a separator. */
    public String getDestinationPath() {
        String p = ZeroGas.a().substitute(destinationPath);
        return p.endsWith(File.separator) ? p : p + File.separator;
    }

    public void setDestinationPath(String path) {
        destinationPath = path;
    }

    public boolean getShouldUninstall() {
        return shouldUninstall;
    }

    public void setShouldUninstall(boolean b) {
        shouldUninstall = b;
    }

    /** The source file on the build machine. */
    public String makeSourcePath() {
        return ZeroGb.h(getSourcePath(), getSourceName());
    }

    /** The entry of the source file in the installer archive. */
    public String makeZipArchivePath() {
        return ZeroGb.j(getSourcePath(), getSourceName());
    }

    /** Whether sizes are measured now: at design/build time, where the sources are on disk. */
    public boolean c() {
        return Beans.isDesignTime();
    }

    /** The action installs unless the rules already evaluated into the cache ruled it out. */
    public boolean checkRulesSelf(Hashtable systemCache) {
        return systemCache == null || !Boolean.FALSE.equals(systemCache.get(this));
    }

    /** Adds the source file to the installer archive under makeZipArchivePath(). */
    public void zipTo(ZipLayer jar, Hashtable preexistingResources) throws IOException {
        jar.a(InstallPiece.b.b(getSourcePath()), "sourcePath", getSourceName(), "sourceName", this, 0, makeZipArchivePath());
    }

    /** Measures what the action will install. */
    public abstract void updatePieceSelf();
}
