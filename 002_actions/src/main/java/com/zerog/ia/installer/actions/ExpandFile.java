/*
 * Expands one bundled archive into the install destination and records what it writes so that it
 * can be uninstalled. Before the install, updatePieceSelf estimates the unpacked size. installSelf
 * then picks an expander from ExpanderFactory, opens the archive from disk or from the installer's
 * zip, and streams it out. The expander calls back into a(ExpandEvent) to report progress and into
 * a(String, boolean, boolean) to register each file or directory it writes. For .sit archives,
 * migratePreferences swaps in bundled expander preference files once per run, and zipTo bundles
 * those files when the installer is built.
 */
package com.zerog.ia.installer.actions;

import com.apple.mrj.MRJFileUtils;
import com.zerog.ia.installer.AAMgr;
import com.zerog.ia.installer.Action;
import com.zerog.ia.installer.FileAction;
import com.zerog.ia.installer.IAStatus;
import com.zerog.ia.installer.InstallPiece;
import com.zerog.ia.installer.Installer;
import com.zerog.ia.installer.events.EndEvent;
import com.zerog.ia.installer.exceptions.ListenerUnknownException;
import com.zerog.ia.installer.util.InstallInfoManager;
import com.zerog.ia.installer.util.ZipLayer;
import com.zerog.util.expanders.ExpandEvent;
import com.zerog.util.expanders.ExpandListener;
import com.zerog.util.expanders.ExpandToDisk;
import com.zerog.util.expanders.ExpandToDiskInterface;
import com.zerog.util.expanders.ExpanderFactory;

import java.beans.Beans;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.ZeroGa7;
import unnamed.ZeroGas;
import unnamed.ZeroGb;
import unnamed.ZeroGfa;
import unnamed.ZeroGie;
import unnamed.ZeroGig;
import unnamed.ZeroGis;
import unnamed.ZeroGms;
import unnamed.ZeroGn;
import unnamed.ZeroGp;
import unnamed.ZeroGs;

/**
 * Serves as both the install action and the ExpandListener of its own expander, so each expansion
 * reports back to the instance that started it.
 */
public class ExpandFile extends FileAction implements ExpandListener {

    public static Vector actionList = new Vector();
    public transient ZeroGms progressEvent = null;
    public transient InstallInfoManager installInfoManager = null;
    /**
     * Holds -1 until updatePieceSelf or setSizeOfArchive runs, and is serialized by name, so a
     * size computed at build time carries into the install; a(ExpandEvent) divides by it.
     */
    private long sizeOfArchive = -1;
    /**
     * Set in installSelf and replaced in writeArchiveToInstallFolder; quitExpander and
     * addQuitListener act on whichever expander was assigned last.
     */
    public ExpandToDiskInterface expander;
    private static final ZeroGas substitutor = ZeroGas.a();
    /**
     * Static, so it is shared by every ExpandFile in the JVM; migratePreferences sets it only
     * after the preferences folder has been found.
     */
    public static boolean preferencesMigrated = false;

    static {
        // Runs once when the class loads, passing the class, a display label and an image path to
        // ZeroGa7.a.
        ZeroGa7.a(ExpandFile.class, "Expand Archive", "com/zerog/ia/installer/images/actions/ExpandFile.gif");
    }

    /**
     * These names must match bean properties of this action; leaving out sizeOfArchive would
     * restore it as -1 and turn progress reporting off.
     */
    public static String[] getSerializableProperties() {
        return new String[]{"sourceName", "sourcePath", "shouldUninstall", "destinationName", "sizeOfArchive"};
    }

    /**
     * Gets the sizeSelf attribute of the ExpandFile object.
     *
     * @return The sizeSelf value
     */
    public long getSizeSelf() {
        // The piece's size is the estimated unpacked archive size, not the size of the archive
        // file itself.
        return getSizeOfArchive();
    }

    /**
     * Gets the visualNameSelf attribute of the ExpandFile object.
     *
     * @return The visualNameSelf value
     */
    public String getVisualNameSelf() {
        String sourceName_ = getSourceName();
        String labelPrefix = "Archive: ";
        if (Beans.isDesignTime()) {
            labelPrefix = "Expand Archive: ";
        }
        // A null or blank name gives a placeholder, so an empty source shows as "Archive: <No
        // archive specified>" outside design time.
        if (sourceName_ == null || sourceName_.trim().equals("")) {
            return labelPrefix + "<No archive specified>";
        } else {
            return labelPrefix + sourceName_;
        }
    }

    /**
     * Update the archive size of this piece.
     */
    public void updatePieceSelf() {
        // The size is only recomputed when c() returns true; otherwise sizeOfArchive keeps its
        // earlier value.
        if (c()) {
            String sourceName_ = getSourceName();
            if (sourceName_ == null) {
                sourceName_ = "";
            }
            String lowerCaseSourceName = sourceName_.trim().toLowerCase();
            // Reset before summing so that a second call does not add onto the previous total.
            sizeOfArchive = 0;

            // The source name is lowercased first, so "DATA.ZIP" also takes this path; the field d
            // of each entry is added to the total.
            if (lowerCaseSourceName.endsWith(".zip") || lowerCaseSourceName.endsWith(".jar")) {
                try (ZeroGp zip = new ZeroGp(makeSourcePath())) {
                    for (Enumeration entries = zip.a(); entries.hasMoreElements();) {
                        sizeOfArchive = sizeOfArchive + ((ZeroGs) entries.nextElement()).d;
                    }
                } catch (Exception e) {
                    // If the archive cannot be opened or read, the size from ZeroGb.v for the
                    // source path is used instead, so updatePieceSelf itself does not throw.
                    e.printStackTrace();
                    sizeOfArchive = ZeroGb.v(makeSourcePath());
                }
            } else {
                sizeOfArchive = ZeroGb.v(makeSourcePath());
            }
            // Applied after either branch, e.g. a 1000-byte result becomes (long) 1400.0 = 1400.
            if (lowerCaseSourceName.endsWith(".sit")) {
                sizeOfArchive = (long) (sizeOfArchive * 1.4);
            }
        }
    }

    public void setSizeOfArchive(long sizeOfArchiveIn) {
        sizeOfArchive = sizeOfArchiveIn;
    }

    public long getSizeOfArchive() {
        return sizeOfArchive;
    }

    public IAStatus installSelf() throws Exception {
        IAStatus status;
        String sourceName_ = getSourceName();
        // Starts with code 95; each problem later replaces it through status.a with code 97 or 98
        // and a message.
        status = new IAStatus(this, 95);
        // A blank source name shows as "No Target Specified" in the status.
        status.setDestinationName(sourceName_ != null && !sourceName_.trim().equals("") ? sourceName_ : "No Target Specified");
        String zipArchivePath = makeZipArchivePath();
        boolean backupArchive = false;
        // Unless ZeroGb.y or ZeroGb.z is true, a .sit archive is not expanded but written out
        // unchanged through a plain ExpandToDisk.
        if (!ZeroGb.y && !ZeroGb.z && zipArchivePath.trim().toLowerCase().endsWith(".sit")) {
            status.a("Archive Type (Stuffit File) Not Supported for this Platform: writing original archive to disk untouched", 98);
            backupArchive = true;
        }
        ExpanderFactory expanderFact = new ExpanderFactory();
        // Must be set before expansion starts, because the file-registration callback a(String,
        // boolean, boolean) writes through this manager.
        installInfoManager = super.getInstaller().getInstallInfoManager();
        ZeroGp zip = super.getInstaller().getZipFile();
        // we only need to migrate the preferences once
        if (ZeroGb.y && zipArchivePath.trim().endsWith(".sit") && !preferencesMigrated) {
            migratePreferences(expanderFact, zip, status);
        }
        InputStream iStream = null;
        String destination_ = getDestinationName();
        try {
            try {
                // Created before any expander exists, because a(ExpandEvent) writes into this
                // object and would fail if it were null.
                progressEvent = new ZeroGms(this, 0f);
                if (backupArchive == true) {
                    expander = new ExpandToDisk();
                } else {
                    // The factory chooses an expander from the archive path; getting a plain
                    // ExpandToDisk back means the type was not recognised and the file will be
                    // copied unchanged.
                    expander = expanderFact.a(zipArchivePath);
                    if ((expander instanceof ExpandToDisk)) {
                        if (!(sourceName_ == null) && !(sourceName_.trim().equals(""))) {
                            status.a("Unknown Archive Type: writing original archive file to disk untouched", 98);
                        }
                    }
                }

                // Registers this action for progress and file callbacks; it must come before the
                // expander's stream call below, or those callbacks would not reach this action.
                expander.a(this);
                if (destination_ == null) {
                    destination_ = "";
                }
                // Reads the archive from a file on disk first; if that file is missing or cannot
                // be opened, it falls back to the matching entry in the installer's own zip.
                File sourceFile = ZeroGb.a(sourceName_, getInstaller(), true);
                if (sourceFile != null) {
                    try {
                        iStream = new FileInputStream(sourceFile);
                    } catch (Exception e) {
                        iStream = null;
                    }
                }
                if (iStream == null) {
                    ZeroGs zentry = zip.a(zipArchivePath);
                    if (zentry != null) {
                        iStream = zip.a(zentry);
                    }
                }

                if (iStream != null) {
                    // Extracts into getDestinationPath(); a null destination name was already
                    // changed to "".
                    expander.a(iStream, getDestinationPath(), destination_, sourceName_);
                    // Added only after a successful expansion, so a failed or early-returning run
                    // never registers a quit hook.
                    addQuitListener();
                } else {
                    System.err.println("ExpandFile: Archive, " + zipArchivePath + ", source not available.");
                    status.a("Archive, " + zipArchivePath + ", source not available.", 97);
                    // Nothing is written when neither source exists, and no fallback copy is
                    // attempted.
                    return status;
                }

            } catch (ClassNotFoundException e) {
                System.err.println("ExpandFile: The format of " + zipArchivePath + "  is not supported.");
                status.a("The format of " + zipArchivePath + "  is not supported.", 97);
                // Each handler below copies the raw archive into $USER_INSTALL_DIR$; iStream is
                // still null if the failure happened before the stream was opened.
                writeArchiveToInstallFolder(zipArchivePath, iStream, destination_);
            } catch (FileNotFoundException e) {
                System.err.println("ExpandFile<" + zipArchivePath + ">: " + e.getMessage());
                status.a(zipArchivePath + ": " + e.getMessage(), 97);
                writeArchiveToInstallFolder(zipArchivePath, iStream, destination_);
            } catch (IOException e) {
                System.err.println("ExpandFile: Problems occured with the expander of " + zipArchivePath + "'s type.");
                System.err.println("ExpandFile:      It said: " + e.getMessage());
                status.a("Problems occured with the expander of " + zipArchivePath + "'s type." + "It said: " + e.getMessage(), 97);
                writeArchiveToInstallFolder(zipArchivePath, iStream, destination_);
            }
        } catch (Throwable err) {
            System.err.println("ExpandFile: Problems occured while expanding " + zipArchivePath + ": " + err);
            status.a("Problems occured while expanding " + zipArchivePath + ": " + err, 97);
            return status;
        }
        return status;
    }

    /**
     * Migrate any relevant archiver preferences.
     */
    public void migratePreferences(ExpanderFactory expanderFact, ZeroGp zip, IAStatus status) {
        // Looked up before any file work; a missing entry gives null, which the two branches below
        // report as "source not available".
        ZeroGs entryStuffItPref = zip.a("StuffIt.Expander.Preference.bin");
        ZeroGs entryAladdinExpander = zip.a("com.aladdinsys.Expander.bin");

        try {

            // If the folder cannot be found, the FileNotFoundException skips all migration and the
            // flag stays false, so a later .sit action tries again.
            File prefFolder = MRJFileUtils.findFolder(MRJFileUtils.kPreferencesFolderType);

            // make sure we have an original Aladdin Expander version 6 pref file to migrate
            File aladdinExpanderPrefFile = new File(prefFolder.getAbsolutePath() + File.separator + "com.aladdinsys.Expander");
            if (aladdinExpanderPrefFile.exists()) {
                System.err.println("Replacing Stuffit version 6 preferences");

                // move the old preference file aside; it is restored by a rename action at the end of the install
                aladdinExpanderPrefFile.renameTo(new File(prefFolder.getAbsolutePath() + File.separator + "ZG com.Expander"));
                if (new File(prefFolder.getAbsolutePath() + File.separator + "ZG com.Expander").exists()) {
                    System.err.println("Renamed " + aladdinExpanderPrefFile.getAbsolutePath() + " to " + new File(prefFolder.getAbsolutePath() + File.separator + "ZG com.Expander").getAbsolutePath());
                }

                try {
                    // An expander is chosen by the .bin name and extracts a replacement preference
                    // file into the same folder.
                    ExpandToDiskInterface expander1 = expanderFact.a("com.aladdinsys.Expander.bin");
                    if (entryAladdinExpander != null) {
                        expander1.a(zip.a(entryAladdinExpander), prefFolder.getPath(), "com.aladdinsys.Expander", "com.aladdinsys.Expander.bin");
                    } else {
                        System.err.println("ExpandFile: Archive, com.aladdinsys.Expander.bin, source not available.");
                        status.a("Archive, com.aladdinsys.Expander.bin, source not available.", 97);
                    }
                    // The restoring rename is queued with AAMgr even when the bundled entry was
                    // missing.
                    RenameFileAction tempRename = new RenameFileAction();
                    tempRename.a(prefFolder.getAbsolutePath() + File.separator + "ZG com.Expander", prefFolder.getAbsolutePath() + File.separator + "com.aladdinsys.Expander");
                    AAMgr.j().a(tempRename, 2);
                } catch (ClassNotFoundException e) {
                    System.err.println("ExpandFile: The format of com.aladdinsys.Expander.bin  is not supported.");
                    status.a("The format of com.aladdinsys.Expander.bin  is not supported.", 97);
                } catch (FileNotFoundException e) {
                    System.err.println("ExpandFile<com.aladdinsys.Expander.bin>: " + e.getMessage());
                    status.a("com.aladdinsys.Expander.bin: " + e.getMessage(), 97);
                } catch (IOException e) {
                    System.err.println("ExpandFile: Problems occured with the expander of com.aladdinsys.Expander.bin's type.");
                    System.err.println("ExpandFile:      It said: " + e.getMessage());
                    status.a("Problems occured with the expander of com.aladdinsys.Expander.bin's type." + "It said: " + e.getMessage(), 97);
                }
            }

            // now handle the old version of the preferences file that we need to save
            File stuffitPrefFile = new File(prefFolder.getAbsolutePath() + File.separator + "StuffIt Expander Preferences");
            // An older-format preference file is handled the same way: renamed aside, replaced
            // from the bundle, and a restoring rename queued.
            if (stuffitPrefFile.exists()) {
                System.err.println("Replacing Stuffit preferences for versions before version 6");
                stuffitPrefFile.renameTo(new File(prefFolder.getAbsolutePath() + File.separator + "ZG Expander Preferences"));
                if (new File(prefFolder.getAbsolutePath() + File.separator + "ZG Expander Preferences").exists()) {
                    System.err.println("Renamed " + stuffitPrefFile.getAbsolutePath() + " to " + new File(prefFolder.getAbsolutePath() + File.separator + "ZG Expander Preferences").getAbsolutePath());
                }
                try {
                    ExpandToDiskInterface expander = expanderFact.a("StuffIt.Expander.Preference.bin");
                    if (entryStuffItPref != null) {
                        expander.a(zip.a(entryStuffItPref), prefFolder.getPath(), "StuffIt Expander Preferences", "StuffIt.Expander.Preference.bin");
                    } else {
                        System.err.println("ExpandFile: Archive, StuffIt.Expander.Preference.bin, source not available.");
                        status.a("Archive, StuffIt.Expander.Preference.bin, source not available.", 97);
                    }
                    RenameFileAction tempRename = new RenameFileAction();
                    tempRename.a(prefFolder.getAbsolutePath() + File.separator + "ZG Expander Preferences", prefFolder.getAbsolutePath() + File.separator + "StuffIt Expander Preferences");
                    AAMgr.j().a(tempRename, 2);
                } catch (ClassNotFoundException e) {
                    System.err.println("ExpandFile: The format of StuffIt.Expander.Preference.bin  is not supported.");
                    status.a("The format of StuffIt.Expander.Preference.bin  is not supported.", 97);
                } catch (FileNotFoundException e) {
                    System.err.println("ExpandFile<StuffIt.Expander.Preference.bin>: " + e.getMessage());
                    status.a("StuffIt.Expander.Preference.bin: " + e.getMessage(), 97);
                } catch (IOException e) {
                    System.err.println("ExpandFile: Problems occured with the expander of StuffIt.Expander.Preference.bin's type.");
                    System.err.println("ExpandFile:      It said: " + e.getMessage());
                    status.a("Problems occured with the expander of StuffIt.Expander.Preference.bin's type." + "It said: " + e.getMessage(), 97);
                }
            }
            // Set even when some steps above reported errors, so migration is not retried within
            // this run.
            preferencesMigrated = true;
        } catch (FileNotFoundException e) {
            System.err.println("Unable to locate preferences folder");
        }
    }

    public String getLogDescription() {
        // Appends the inherited field d after the destination path.
        return "Expand Archive:           " + getDestinationPath() + super.d;
    }

    public static boolean canBeDisplayed() {
        // The same feature check decides both whether the action can be shown and whether it may
        // install.
        return Installer.featureIsEnabled(Action.b);
    }

    public boolean hasInstallPermissions() {
        return Installer.featureIsEnabled(Action.b);
    }

    public static boolean canBePreAction() {
        return false;
    }

    public static boolean canBePostAction() {
        return false;
    }

    public void writeArchiveToInstallFolder(String zipArchivePath, InputStream iStream, String destination_) {
        System.err.println("ExpandFile:      Writing " + zipArchivePath + " into Install Folder.");
        // Replaces the field, so a later quitExpander acts on this copying expander instead of the
        // one that failed.
        expander = new ExpandToDisk();
        try {
            // Writes to the substituted $USER_INSTALL_DIR$, not to getDestinationPath(); a failure
            // is only logged, never thrown.
            expander.a(iStream, substitutor.substitute("$USER_INSTALL_DIR$"), destination_, getSourceName());
        } catch (Exception exx) {
            System.err.println("ExpandFile:      Failed to backup archive file" + zipArchivePath + " to " + substitutor.substitute("$USER_INSTALL_DIR$"));
        }
    }

    public void addQuitListener() {
        try {
            // The hook is added only when expander.a() returns true; at the EndEvent it calls
            // quitExpander.
            if (expander.a()) {
                super.getInstaller().addListener(new ZeroGis() {
                    private final ExpandFile owner;

                    public void a(EndEvent e) {
                        owner.quitExpander();
                    }

                    {
                        // Instance initializer that captures the enclosing ExpandFile so that the
                        // listener can reach it after installSelf returns.
                        this.owner = ExpandFile.this;
                    }
                });
            }
        } catch (ListenerUnknownException e) {
            System.err.println("ExpandFile: Your native expand application may not be quit. Please do so manually.");
        }
    }

    /**
     * Callback from the expander while it writes bytes; it needs progressEvent, which installSelf
     * creates.
     */
    public void a(ExpandEvent e) {
        // Progress is the bytes the expander reports divided by the size from updatePieceSelf, and
        // 0 while that size is unknown (-1) or 0, for example an empty zip. Dividing by 2.2 keeps
        // the value below 1: with 1000 bytes done of 1000, it is about 0.4545.
        float progress = getSizeOfArchive() > 0 ? (float) e.a / (float) getSizeOfArchive() : 0f;
        // The same ZeroGms object is reused for every event, so each call overwrites its field a
        // before it is passed on.
        progressEvent.a = progress / 2.2f;
        processEvent(progressEvent);
    }

    public void quitExpander() {
        // Needs expander to be set, which only installSelf and writeArchiveToInstallFolder do.
        expander.b();
    }

    /**
     * Register an expanded file or directory with the InstallInfoManager.
     *
     * @param path                   The path of the expanded entry
     * @param isDirectory            Whether the entry is a directory
     * @param allowOverrideUninstall Whether the entry may be uninstalled, combined with the uninstall option
     */
    public void a(String path, boolean isDirectory, boolean allowOverrideUninstall) {
        // Directories are recorded under InstallDirectory with a "false " prefix and files under
        // InstallFile with "EF "; an entry can be uninstalled only if both the expander and
        // getShouldUninstall() allow it, so true with false gives false.
        if (isDirectory) {
            installInfoManager.a(com.zerog.ia.installer.actions.InstallDirectory.class, "false " + path, allowOverrideUninstall && getShouldUninstall());
        } else {
            installInfoManager.a(com.zerog.ia.installer.actions.InstallFile.class, "EF " + path, allowOverrideUninstall && getShouldUninstall());
        }
    }

    public void zipTo(ZipLayer jar, Hashtable preexistingResources) {
        File preferencesFile;
        // The ZeroGie event here and the ZeroGig event at the end mark the start and end of the
        // build step; the ZeroGig event is also fired after either reported failure, since the try
        // blocks below catch them.
        processEvent(new ZeroGie(this));

        // For .sit sources, the two preference files that migratePreferences expects are added
        // from the nativetools/macos folder next to the installer app, if they exist.
        if ((getSourceName() != null) && (getSourceName().trim().endsWith(".sit"))) {
            try {
                String installerAppPath = ZeroGn.c(ZeroGb.n());
                File nativetoolsFolder = new File(new StringBuffer().append(installerAppPath).append(File.separator).append("nativetools").append(File.separator).append("macos").toString());
                preferencesFile = new ZeroGn(nativetoolsFolder, "StuffIt.Expander.Preference.bin");
                if (preferencesFile.exists()) {
                    if (nativetoolsFolder.getAbsolutePath() != null && nativetoolsFolder.getAbsolutePath().length() != 0 ||
                            "StuffIt.Expander.Preference.bin" != null && "StuffIt.Expander.Preference.bin".length() != 0) {
                        // Adds the file with the property names "sourcePath" and "sourceName",
                        // using the same entry name that migratePreferences later looks up.
                        jar.a(nativetoolsFolder.getAbsolutePath(), "sourcePath",
                                "StuffIt.Expander.Preference.bin", "sourceName", this, 0, "StuffIt.Expander.Preference.bin");
                    }
                }

                preferencesFile = new ZeroGn(nativetoolsFolder, "com.aladdinsys.Expander.bin");
                if (preferencesFile.exists()) {
                    if (nativetoolsFolder.getAbsolutePath() != null && nativetoolsFolder.getAbsolutePath().length() != 0 ||
                            "com.aladdinsys.Expander.bin" != null && "com.aladdinsys.Expander.bin".length() != 0) {
                        jar.a(nativetoolsFolder.getAbsolutePath(), "sourcePath",
                                "com.aladdinsys.Expander.bin", "sourceName", this, 0, "com.aladdinsys.Expander.bin");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failure here is reported with the piece's name and source path, and the
                // archive itself is still processed below.
                ZeroGfa.b().a(getVisualNameSelf(), getSourceName(), InstallPiece.b.b(this.getSourcePath()) + this.getSourceName(), e.getMessage());
            }
        }


        // The archive itself is only added when the source name is not blank; otherwise a message
        // is reported and nothing is added.
        if ((getSourceName() != null) && (!getSourceName().trim().equals(""))) {
            try {
                // Errors while adding the file are reported and not rethrown, so the build goes
                // on.
                super.zipTo(jar, preexistingResources);
            } catch (Exception e) {
                ZeroGfa.b().a(getVisualNameSelf() + ": Unable to add specified file to installer.", false);
                e.printStackTrace();
            }
        } else {
            ZeroGfa.b().a(getVisualNameSelf() + ": No source archive selected", false);
        }

        processEvent(new ZeroGig(this));
    }
}
