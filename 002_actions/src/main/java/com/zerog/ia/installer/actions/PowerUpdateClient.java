/*
 * Installer action, built on ExpandFile, that unpacks a client updater ZIP archive into the
 * destination directory. It keeps a name, path and size for two archives, Windows and Unix, and
 * picks one at run time from the ZeroGb.an, ZeroGb.ao and ZeroGb.z flags. When the installer is
 * built, updatePieceSelf records each archive's size and zipTo packs one or both archives
 * according to the platform keys it is given. At install time, checkRulesSelf turns the action off
 * when the chosen name is blank. installSelf then finds the archive entry in the installer's zip,
 * expands it, and registers five files with the install info manager. At design time several
 * getters answer fixed values or null instead.
 */
package com.zerog.ia.installer.actions;

import com.zerog.ia.installer.IAStatus;
import com.zerog.ia.installer.InstallPiece;
import com.zerog.ia.installer.util.ZipLayer;
import com.zerog.util.expanders.ExpandToDiskZip;

import java.beans.Beans;
import java.util.Enumeration;
import java.util.Hashtable;

import unnamed.ZeroGa7;
import unnamed.ZeroGax;
import unnamed.ZeroGb;
import unnamed.ZeroGfa;
import unnamed.ZeroGie;
import unnamed.ZeroGig;
import unnamed.ZeroGms;
import unnamed.ZeroGn;
import unnamed.ZeroGp;
import unnamed.ZeroGs;

public class PowerUpdateClient extends ExpandFile
{
    /**
     * Archive file names for each platform; a null or whitespace-only name means that platform has
     * no archive, and getSourceName, getArchiveName and checkRulesSelf choose between the two from
     * the ZeroGb flags.
     */
    private String windowsSourceName;
    private String unixSourceName;

    /**
     * Directories holding the archives, stored only after passing through InstallPiece.b.a in the
     * setters, and joined with the names by ZeroGb.h.
     */
    private String windowsSourcePath;
    private String unixSourcePath;

    /**
     * Sizes filled in by updatePieceSelf; each stays 0 when its archive name is blank, and
     * getSizeOfArchive reports one of them.
     */
    private long sizeOfWindowsArchive = 0;
    private long sizeOfUnixArchive = 0;

    /**
     * Property names this action persists, including the inherited shouldUninstall and
     * destinationName next to the per-platform fields.
     */
    public static String[] getSerializableProperties()
    {
        return new String[] { "windowsSourceName", "unixSourceName", "windowsSourcePath",
                              "unixSourcePath", "shouldUninstall", "destinationName",
                              "sizeOfWindowsArchive", "sizeOfUnixArchive" };
    }

    /**
     * At design time the label names the archive chosen by getArchiveName, with its fallback
     * between platforms; at run time it is a fixed label.
     */
    public String getVisualNameSelf()
    {
        String visualName = "";
        if (Beans.isDesignTime())
        {
            String zipName = getArchiveName();
            if (zipName != null && !zipName.trim().equals(""))
            {
                visualName = "Install PowerUpdate Client: " + zipName;
            }
            else
            {
                visualName = "Install PowerUpdate Client: <No archive specified>";
            }

            // Example: "Install PowerUpdate Client: client.zip" loses its last four characters and
            // becomes "Install PowerUpdate Client: client".
            if (visualName.indexOf(".zip") != -1)
            {
                visualName = visualName.substring(0, visualName.length() - 4);
            }
        }
        else
        {
            visualName = "PowerUpdate Client";
        }
        return visualName;
    }

    public String getDefaultShortcutName()
    {
        return "Check for Update";
    }

    public String getLogDescription()
    {
        return "Powerupdate Client:       " + getDestinationPath() + getSourceName();
    }

    /**
     * Design time always answers "update"; at run time the name follows the same flag order as
     * getSourceName, and null comes back when no branch matches, which installSelf then hands to
     * the status.
     */
    public String getDestinationName()
    {
        if (Beans.isDesignTime())
        {
            return "update";
        }
        else if (ZeroGb.an)
        {
            return "update.exe";
        }
        else if (ZeroGb.ao &&
                 !ZeroGb.z)
        {
            return "update";
        }
        return null;
    }

    /**
     * Whitespace-only names count as blank, so "  " is treated like null.
     */
    private boolean isBlank(String archiveNameIn)
    {
        return (archiveNameIn == null || archiveNameIn.trim().equals(""));
    }

    /**
     * Unlike getSourceName, this falls back to the other platform's archive when the preferred one
     * is blank, so a design-time label can name an archive even if only one platform has one; null
     * only when both names are blank.
     */
    public String getArchiveName()
    {
        String windowsArchiveName = getWindowsSourceName();
        String unixArchiveName = getUnixSourceName();

        if (ZeroGb.an)
        {
            //We are running on a Windows system, so we prefer the windows archive.
            if (!isBlank(windowsArchiveName))
            {
                return windowsArchiveName;
            } //but fall back to the unix archive
            else if (!isBlank(unixArchiveName))
            {
                return unixArchiveName;
            }
        }
        else if (ZeroGb.ao &&
                 !ZeroGb.z)
        {
            //We are likely running on some sort of Unix system (Solaris, AIX, etc.)
            if (!isBlank(unixArchiveName))
            {
                return unixArchiveName;
            } //but fall back to the Windows archive.
            else if (!isBlank(windowsArchiveName))
            {
                return windowsArchiveName;
            }
        }
        else //unknown platform: prefer the Windows archive, but choose Unix, if available.
        {
            if (!isBlank(windowsArchiveName))
            {
                return windowsArchiveName;
            }
            else if (!isBlank(unixArchiveName))
            {
                return unixArchiveName;
            }
        }

        return null;
    }

    public boolean checkRulesSelf(Hashtable systemCache)
    {
        // The inherited rule result can only be turned off here, never on, and at design time it
        // is returned unchanged.
        boolean shouldInstall = super.checkRulesSelf(systemCache);
        if (!Beans.isDesignTime() &&
            shouldInstall)
        {
            String archiveName = null;
            if (ZeroGb.an)
            {
                archiveName = getWindowsSourceName();
                if (archiveName == null ||
                    archiveName.trim().equals(""))
                {
                    System.err.println("No PowerUpdate Windows archive was selected. Not attempting install...");
                    shouldInstall = false;
                }
            }
            else if (ZeroGb.ao &&
                     !ZeroGb.z)
            {
                archiveName = getUnixSourceName();
                if (archiveName == null ||
                    archiveName.trim().equals(""))
                {
                    System.err.println("No PowerUpdate Unix archive was selected. Not attempting install...");
                    shouldInstall = false;
                }
            }
            else
            {
                // No flag branch matched, so there is no archive to pick and the action is
                // skipped.
                shouldInstall = false; //there is no meaningful archive to use
            }
        }
        return shouldInstall;
    }

    /**
     * No fallback here: with ZeroGb.an set and only a Unix name, this returns the blank Windows
     * name, and installSelf reports that no ZIP was specified.
     */
    public String getSourceName()
    {
        if (Beans.isDesignTime())
        {
            return null; //Do not use getSourceName() at all in design time!!
        }
        else if (ZeroGb.an)
        {
            return getWindowsSourceName();
        }
        else if (ZeroGb.ao &&
                 !ZeroGb.z)
        {
            return getUnixSourceName();
        }
        return null;
    }

    public String getWindowsSourceName()
    {
        return windowsSourceName;
    }

    public String getUnixSourceName()
    {
        return unixSourceName;
    }

    /**
     * Uses the same branch order as getSourceName, so the path and the name always come from the
     * same platform.
     */
    public String getSourcePath()
    {
        if (Beans.isDesignTime())
        {
            return null; //Do not use getSourcePath() at all in design time!!
        }
        else if (ZeroGb.an)
        {
            return getWindowsSourcePath();
        }
        else if (ZeroGb.ao &&
                 !ZeroGb.z)
        {
            return getUnixSourcePath();
        }
        return null;
    }

    public String getWindowsSourcePath()
    {
        return windowsSourcePath;
    }

    public String getUnixSourcePath()
    {
        return unixSourcePath;
    }

    /**
     * Does nothing; sources are set only through the Windows and Unix setters.
     */
    public void setSourceName(String newSourceName)
    {}

    public void setSourcePath(String newSourcePath)
    {}

    public void setWindowsSourceName(String windowsSourceNameIn)
    {
        this.windowsSourceName = windowsSourceNameIn;
    }

    public void setUnixSourceName(String unixSourceNameIn)
    {
        this.unixSourceName = unixSourceNameIn;
    }

    /**
     * The Mac setters do nothing, so no Mac archive is ever kept.
     */
    public void setMacSourceName(String macSourceNameIn)
    {}

    public void setWindowsSourcePath(String newSourcePath)
    {
        windowsSourcePath = InstallPiece.b.a(newSourcePath);
    }

    public void setUnixSourcePath(String newSourcePath)
    {
        unixSourcePath = InstallPiece.b.a(newSourcePath);
    }

    public void setMacSourcePath(String newSourcePath)
    {}

    public String getWindowsArchivePath()
    {
        // makeSourcePath skips an archive whose joined path comes back empty.
        return ZeroGb.h(getWindowsSourcePath(), getWindowsSourceName());
    }

    public String getUnixArchivePath()
    {
        return ZeroGb.h(getUnixSourcePath(), getUnixSourceName());
    }

    /**
     * At design time the Windows archive path wins, then the Unix one; if both are empty, and
     * always at run time, the platform-selected path and name are joined.
     */
    public String makeSourcePath()
    {
        if (Beans.isDesignTime())
        {
            if (!getWindowsArchivePath().equals(""))
            {
                return getWindowsArchivePath();
            }
            else if (!getUnixArchivePath().equals(""))
            {
                return getUnixArchivePath();
            }
        }
        return ZeroGb.h(getSourcePath(), getSourceName());
    }

    public void setSizeOfWindowsArchive(long sizeOfWindowsArchiveIn)
    {
        this.sizeOfWindowsArchive = sizeOfWindowsArchiveIn;
    }

    public void setSizeOfUnixArchive(long sizeOfUnixArchiveIn)
    {
        this.sizeOfUnixArchive = sizeOfUnixArchiveIn;
    }

    public void setSizeOfMacArchive(long sizeOfMacArchiveIn)
    {}

    public long getSizeOfWindowsArchive()
    {
        return sizeOfWindowsArchive;
    }

    public long getSizeOfUnixArchive()
    {
        return sizeOfUnixArchive;
    }

    /**
     * Design time reports 0; otherwise the branch order matches getSourceName, and 0 also comes
     * back when no branch matches.
     */
    public long getSizeOfArchive()
    {
        if (Beans.isDesignTime())
        {
            return 0;
        }
        else if (ZeroGb.an)
        {
            return getSizeOfWindowsArchive();
        }
        else if (ZeroGb.ao &
                 !ZeroGb.z)
        {
            return getSizeOfUnixArchive();
        }
        return 0;
    }

    /**
     * Failures come back in the returned status instead of being thrown: a blank name, a name not
     * ending in ".zip" (case is ignored, so "Client.ZIP" passes), an entry missing from the
     * installer's zip, or any Throwable during expansion.
     */
    public IAStatus installSelf() throws Exception
    {
        IAStatus retStatus = new IAStatus(this, 95);
        retStatus.setReportLevel(-2);
        String theArchiveName = getSourceName();
        if (theArchiveName == null ||
            theArchiveName.trim().equals(""))
        {
            retStatus.setDestinationName("No PowerUpdate Client ZIP Specified");
            retStatus.a("No PowerUpdate Client Source ZIP Specified", 97);
            return retStatus;
        }
        else if (!theArchiveName.toLowerCase().endsWith(".zip"))
        {
            retStatus.setDestinationName("Invalid PowerUpdate Client ZIP Specified");
            retStatus.a("Invalid PowerUpdate Client Source ZIP Specified", 97);
            return retStatus;
        }
        else
        {
            retStatus.setDestinationName(getDestinationName());
        }

        // The entry is looked up before expansion; a null entry means the archive is not packed in
        // the installer and is reported further down.
        String archivePath = makeZipArchivePath();
        String m_entryLocation = null;
        ZeroGp zipFile = getInstaller().getZipFile();
        ZeroGs entry = zipFile.a(archivePath);

        // Start: a special case for handling PowerUpdate...
        if (ZeroGb.ao)
        {
            // When ZeroGb.ao is set, the destination file's absolute path is passed with "755" to
            // ZeroGax.k() before anything is expanded.
            ZeroGax.k().a(new ZeroGn(getDestinationPath(), getDestinationName()).getAbsolutePath(), "755", true, false);
        }
        // End: special case for PowerUpdate...

        try
        {
            try
            {
                // The inherited info manager, progress event and expander are all set before
                // expansion, and expander.a(this) links the expander back to this action.
                super.installInfoManager = getInstaller().getInstallInfoManager();
                super.progressEvent = new ZeroGms(this, 0.0F);
                super.expander = new ExpandToDiskZip();
                super.expander.a(this);

                // m_entryLocation is always null at this point, so the expander always receives ""
                // as the entry location.
                if (m_entryLocation == null)
                {
                    m_entryLocation = "";
                }

                if (entry != null)
                {
                    super.expander.a(zipFile.a(entry), getDestinationPath(), m_entryLocation, theArchiveName);

                    addQuitListener();

                    super.installInfoManager = getInstaller().getInstallInfoManager();

                    // Registers five files in the destination directory under the InstallFile
                    // class, each keyed by "PUC " plus its full path; with destination "/opt/app/"
                    // the log key is "PUC /opt/app/PULog.txt", since the path is joined without
                    // adding a separator.
                    super.installInfoManager.a(Class.forName("com.zerog.ia.installer.actions.InstallFile"),
                              "PUC " + this.getDestinationPath() + "powerupdate.user.pu.properties", true);

                    super.installInfoManager.a(Class.forName("com.zerog.ia.installer.actions.InstallFile"),
                              "PUC " + this.getDestinationPath() + "product.user.pu.properties", true);

                    super.installInfoManager.a(Class.forName("com.zerog.ia.installer.actions.InstallFile"),
                              "PUC " + this.getDestinationPath() + "user.pu.properties", true);

                    super.installInfoManager.a(Class.forName("com.zerog.ia.installer.actions.InstallFile"),
                              "PUC " + this.getDestinationPath() + "PULog.txt", true);

                    super.installInfoManager.a(Class.forName("com.zerog.ia.installer.actions.InstallFile"),
                              "PUC " + this.getDestinationPath() + "PUOut.txt", true);

                    return retStatus;
                }
                else
                {
                    // The missing entry is logged and marked on the status with 97, and the method
                    // still returns normally.
                    System.err.println("Install PowerUpdate Client: Archive, " + archivePath + ", source not available.");
                    retStatus.a("Archive, " + archivePath + ", source not available.", 97);
                    return retStatus;
                }
            }
            catch (Throwable t)
            {
                // Any Throwable from expansion or registration is logged with its stack trace and
                // its message added to the status, so the caller never sees an exception.
                System.err.println("Install PowerUpdate Client: error while attempting to install client updater: " + t);
                t.printStackTrace();
                retStatus.a("Unable to install PowerUpdate client: " + t.getMessage(), 97);
                return retStatus;
            }
        }
        catch (Throwable t)
        {
            return retStatus;
        }
    }

    public void updatePieceSelf()
    {
        // When c() is false the stored sizes are left exactly as they were.
        if (!c())
        {
            return;
        }
        //reset sizes; an archive with a blank name keeps a size of 0
        sizeOfWindowsArchive = 0;
        sizeOfUnixArchive = 0;

        String windowsArchiveName = getWindowsSourceName();
        if (!isBlank(windowsArchiveName))
        {
            // Sizes come from reading the archive at build time, so an archive changed on disk
            // needs this method run again to update them.
            sizeOfWindowsArchive = computeArchiveSize(getWindowsArchivePath());
        }

        String unixArchiveName = getUnixSourceName();
        if (!isBlank(unixArchiveName))
        {
            sizeOfUnixArchive = computeArchiveSize(getUnixArchivePath());
        }
    }

    /**
     * Sums the d field of every entry from zipFile.a(); entries with d of 100 and 250 give 350. If
     * opening or reading fails, the partial sum is replaced by ZeroGb.v on the path, and the zip
     * is closed either way by try-with-resources.
     */
    private long computeArchiveSize(String pathToArchive)
    {
        long size = 0;
        try (ZeroGp zipFile = new ZeroGp(pathToArchive))
        {
            Enumeration entries = zipFile.a();
            while (entries.hasMoreElements())
            {
                size += ((ZeroGs)entries.nextElement()).d;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            size = ZeroGb.v(pathToArchive);
        }
        return size;
    }

    /**
     * A null table adds both archives; otherwise a "Windows" key wins and adds only the Windows
     * archive, else any listed Unix-style key adds the Unix archive, and a table with none of
     * these keys adds nothing. The ZeroGie and ZeroGig events bracket the work either way.
     */
    public void zipTo(ZipLayer myZipLayer, Hashtable argumentsTable)
    {
        processEvent(new ZeroGie(this));

        if (argumentsTable == null)
        {
            addSourceFile(myZipLayer, argumentsTable, getWindowsSourcePath(), getWindowsSourceName());
            addSourceFile(myZipLayer, argumentsTable, getUnixSourcePath(), getUnixSourceName());
        }
        else
        {
            if (argumentsTable.get("Windows") != null)
            {
                addSourceFile(myZipLayer, argumentsTable, getWindowsSourcePath(), getWindowsSourceName());
            }
            else if (argumentsTable.get("Unix") != null ||
                     argumentsTable.get("Solaris") != null ||
                     argumentsTable.get("Sun OS") != null ||
                     argumentsTable.get("SunOS") != null ||
                     argumentsTable.get("Linux") != null ||
                     argumentsTable.get("LINUX") != null ||
                     argumentsTable.get("Aix") != null ||
                     argumentsTable.get("AIX") != null ||
                     argumentsTable.get("HP-UX") != null ||
                     argumentsTable.get("HP/UX") != null)
            {
                addSourceFile(myZipLayer, argumentsTable, getUnixSourcePath(), getUnixSourceName());
            }
        }

        processEvent(new ZeroGig(this));
    }

    /**
     * Blank names are skipped quietly; any failure is shown through ZeroGfa.b() with this action's
     * label and is not rethrown, so packing goes on with the other archive.
     */
    public void addSourceFile(ZipLayer myZipLayer,
                              Hashtable argumentsTable,
                              String sourcePathIn,
                              String sourceNameIn)
    {
        if (sourceNameIn == null || sourceNameIn.trim().equals(""))
        {
            return;
        }
        try
        {
            addFileToLayer(myZipLayer, argumentsTable, sourcePathIn, sourceNameIn);
            return;
        }
        catch (Exception e)
        {
            ZeroGfa.b().a(getVisualNameSelf() + ": Unable to add specified file to installer.", false);
            e.printStackTrace();
        }
    }

    public void addFileToLayer(ZipLayer myZipLayer,
                               Hashtable argumentsTable,
                               String sourcePathIn,
                               String sourceNameIn)
    {
        processEvent(new ZeroGie(this));

        // Nothing is added when handledInSubClass is set or the name is null, but the ZeroGie and
        // ZeroGig events still fire.
        if (handledInSubClass || sourceNameIn == null)
        {}
        else
        {
            ZeroGn zipSourceFile = null;
            try
            {
                // The stored path is run through InstallPiece.b.b before the file is located,
                // while ZeroGb.j below receives the unconverted path.
                String sourcePath = InstallPiece.b.b(sourcePathIn);
                String sourceName = sourceNameIn;
                zipSourceFile = new ZeroGn(sourcePath, sourceName);
                // only add the file when it exists and a source path or name is given
                if (zipSourceFile.exists() &&
                    (((sourcePath != null) && (sourcePath.length() != 0)) ||
                     ((sourceName != null) && (sourceName.length() != 0))))
                {
                    myZipLayer.a(sourcePath, "sourcePath", sourceName, "sourceName", this, 0, ZeroGb.j(sourcePathIn, sourceNameIn));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // The report shows the converted path joined directly to the name, so the message
                // names the file that was looked for.
                ZeroGfa.b().a(
                    getVisualNameSelf(),
                    sourceNameIn,
                    InstallPiece.b.b(sourcePathIn) + sourceNameIn,
                    e.getMessage());
            }
        }

        processEvent(new ZeroGig(this));
    }

    /**
     * Filled in by the static block on first load and reused if it is already set.
     */
    public static Class selfClass;

    static
    {
        Class cl;
        if (selfClass == null)
        {
            cl = PowerUpdateClient.class;
            selfClass = cl;
        }
        else
        {
            cl = selfClass;
        }
        // Registers this class with its display name and icon resource.
        ZeroGa7.a(cl, "Install PowerUpdate Client", "com/zerog/ia/designer/images/puActionIcon.gif");
    }
}
