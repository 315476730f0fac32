/*
 * Tests the archive-expanding action against zips and plain files written by ActionTest. Most
 * tests build the action into an installer archive, call installSelf, and check the status code,
 * the files under dest and the entries the installer logs. Some tests set static flags on ZeroGb,
 * which the base class resets after each test. ExpandFile.preferencesMigrated is also static and
 * is cleared where a test needs the migration to run.
 */
package com.zerog.ia.installer.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.mrj.MRJFileUtils;
import com.zerog.ia.installer.IAStatus;
import com.zerog.ia.installer.Installer;
import com.zerog.util.expanders.ExpandListener;
import com.zerog.util.expanders.ExpandToDiskInterface;

import java.beans.Beans;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import unnamed.ZeroGb;
import unnamed.ZeroGfa;
import unnamed.ZeroGms;

/**
 * Every action reads from the source file's folder and writes into the shared dest folder.
 */
class ExpandFileTest extends ActionTest {
    ExpandFile action(File source) {
        ExpandFile a = new ExpandFile();
        a.setSourcePath(source.getParent());
        a.setSourceName(source.getName());
        a.setDestinationPath(dest.toString());
        return a;
    }

    @Test
    void buildTimeLabelsSizeAndArchive() throws Exception {
        // The zip holds a folder entry and two files of 5 and 3 bytes.
        ExpandFile a = action(zip("app.zip", "d/", "", "d/a.txt", "hello", "b.txt", "abc"));
        assertEquals("Archive: app.zip", a.getVisualNameSelf());
        Beans.setDesignTime(true);
        assertEquals("Expand Archive: app.zip", a.getVisualNameSelf());
        Installer installer = build(a);
        // 8 is the total of the entry contents, 5 + 3, not the length of the zip file.
        assertEquals(8, a.getSizeOfArchive());
        assertEquals(List.of(a.makeZipArchivePath()), entries(installer));

        // A one-space name counts as blank: nothing is packed, and a warning is reported.
        a.setSourceName(" ");
        installer = build(a);
        assertEquals(List.of(), entries(installer));
        assertEquals("warning: Expand Archive: <No archive specified>: No source archive selected",
                ZeroGfa.b().reports.lastElement());
    }

    @Test
    void sizeFallsBackToFileSizeSitCountsMoreAndBringsStuffItPreferences() throws Exception {
        // A file that won't open as a zip is measured by its length: "not a zip" is 9 bytes and
        // "plain" is 5.
        ExpandFile a = action(file("bad.zip", "not a zip"));
        build(a);
        assertEquals(9, a.getSizeOfArchive());
        a = action(file("notes.txt", "plain"));
        build(a);
        assertEquals(5, a.getSizeOfArchive());

        // With the preference file under installer.home's nativetools/macos, the .sit size is its
        // 10 bytes plus the preference's 4, making 14. The preference is packed ahead of the
        // archive.
        Path macos = Files.createDirectories(tmp.resolve("ia/nativetools/macos"));
        Files.writeString(macos.resolve("StuffIt.Expander.Preference.bin"), "pref");
        System.setProperty("installer.home", tmp.resolve("ia").toString());
        a = action(file("x.sit", "0123456789"));
        Installer installer = build(a);
        assertEquals(14, a.getSizeOfArchive());
        assertEquals(List.of("StuffIt.Expander.Preference.bin", a.makeZipArchivePath()), entries(installer));
    }

    @Test
    void installExpandsRegistersAndReportsProgress() throws Exception {
        ExpandFile a = action(zip("app.zip", "d/", "", "d/a.txt", "hello"));
        a.setDestinationName("app");
        Installer installer = build(a);
        List<Float> progress = new ArrayList<>();
        // Collects the float from each ZeroGms event the installer fires, so the last one can be
        // checked.
        installer.addListener((Consumer<EventObject>) e -> {
            if (e instanceof ZeroGms) {
                progress.add(((ZeroGms) e).a);
            }
        });
        assertEquals(95, a.installSelf().getStatusCode());
        Path d = dest.resolve("app/d");
        assertEquals("hello", Files.readString(d.resolve("a.txt")));
        // Each logged entry ends in true while the action is set to uninstall; the false entry
        // after setShouldUninstall(false) shows the link.
        assertEquals(List.of("InstallDirectory false " + d + " true", "InstallFile EF " + d.resolve("a.txt") + " true"),
                installer.getInstallInfoManager().entries);
        // The last progress value is 1 / 2.2, about 0.4545, not 1.
        assertEquals(1 / 2.2f, progress.get(progress.size() - 1), 1e-6);
        a.setShouldUninstall(false);
        a.a("/x", false, true);
        assertEquals("InstallFile EF /x false", installer.getInstallInfoManager().entries.lastElement());

        zipIn("installer", "app.zip", "d/a.txt", "beside");  // a file beside the installer wins
        // The same action installs again, and d/a.txt is overwritten from the zip beside the
        // installer.
        a.installSelf();
        assertEquals("beside", Files.readString(d.resolve("a.txt")));
    }

    @Test
    void quitListenerQuitsTheExpanderWhenTheInstallerEnds() throws Exception {
        // No build is needed: the action only needs an installer and a stub expander whose b
        // records the call.
        ExpandFile a = new ExpandFile();
        Installer installer = new Installer(tmp.resolve("installer.zip").toFile());
        a.setInstaller(installer);
        boolean[] quit = {false};
        a.expander = new ExpandToDiskInterface() {
            public void a(ExpandListener l) {}
            public void a(InputStream in, String path, String name, String source) {}
            public boolean a() { return true; }
            public void b() { quit[0] = true; }
        };
        // The listener must be added before end, which is the call the test expects to trigger it.
        a.addQuitListener();
        installer.end();
        assertTrue(quit[0]);
    }

    @Test
    void unknownTypeAndUnsupportedSitAreWrittenUntouchedWith98() throws Exception {
        ZeroGb.y = ZeroGb.z = false;  // a host that can't expand StuffIt
        // A .txt file and a .sit file both end up as plain copies under their own names.
        for (String name : new String[] {"notes.txt", "x.sit"}) {
            ExpandFile a = action(file(name, "raw " + name));
            build(a);
            assertEquals(98, a.installSelf().getStatusCode());
            assertEquals("raw " + name, Files.readString(dest.resolve(name)));
        }
    }

    @Test
    void missingSourceReturns97AndWritesNothing() throws Exception {
        ExpandFile a = action(zip("app.zip", "a.txt", "x"));
        build(a);
        // The source is renamed after the build, so the install looks for a file that is not
        // there.
        a.setSourceName("gone.zip");
        assertEquals(97, a.installSelf().getStatusCode());
        assertFalse(Files.exists(dest));
    }

    @Test
    void expanderFailureWritesTheArchiveIntoTheInstallFolder() throws Exception {
        StringBuilder text = new StringBuilder();
        // 150 UUIDs make 5400 characters, so cutting the file in half lands in the entry's data
        // rather than in the directory at the zip's end.
        for (int i = 0; i < 150; i++) {
            text.append(UUID.randomUUID());
        }
        File src = zip("app.zip", "a.txt", text.toString());
        try (RandomAccessFile f = new RandomAccessFile(src, "rw")) {
            f.setLength(f.length() / 2);  // cut inside the entry's data
        }
        ExpandFile a = action(src);
        build(a);
        IAStatus status = a.installSelf();
        assertEquals(97, status.getStatusCode());
        // The cut archive is written into the folder named by USER_INSTALL_DIR.
        assertTrue(Files.exists(tmp.resolve("install/app.zip")));
    }

    @Test
    void nonZipArchiveFailsWith97AndTheExpandersMessage() throws Exception {
        ExpandFile a = action(file("bad.zip", "this is not a zip"));
        build(a);
        IAStatus status = a.installSelf();
        assertEquals(97, status.getStatusCode());
        assertTrue(status.getMessages().lastElement().endsWith("It said: bad.zip is not a zip archive"));
    }

    @Test
    void classicMacMigratesPreferencesThenFindsNoStuffItExpander() throws Exception {
        ZeroGb.y = true;
        ZeroGb.ao = false;
        // Cleared so this install runs the migration; the assert after it shows the flag is set
        // again.
        ExpandFile.preferencesMigrated = false;
        ExpandFile a = action(file("x.sit", "sit"));
        Installer installer = build(a);
        // The preference folder is the real user one, so both files are deleted in finally even if
        // an assert fails.
        File prefs = MRJFileUtils.findFolder(MRJFileUtils.kPreferencesFolderType).getAbsoluteFile();
        File old = new File(prefs, "StuffIt Expander Preferences");
        File aside = new File(prefs, "ZG Expander Preferences");
        Files.writeString(old.toPath(), "old prefs");
        try {
            IAStatus status = a.installSelf();
            assertTrue(ExpandFile.preferencesMigrated);
            assertEquals("old prefs", Files.readString(aside.toPath()));  // moved aside while installing
            assertEquals(97, status.getStatusCode());
            assertEquals("The format of " + a.makeZipArchivePath() + "  is not supported.", status.getMessages().lastElement());
            installer.end();
            assertEquals("old prefs", Files.readString(old.toPath()));  // and back when the install ends
        } finally {
            old.delete();
            aside.delete();
        }
    }
}
