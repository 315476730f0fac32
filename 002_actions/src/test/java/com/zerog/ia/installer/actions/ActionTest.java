/*
 * Base for the action tests. Each test gets a temporary folder: source files and zips are written
 * under src, dest is the destination, and the install folder is set as a system property. build
 * packs an action into a new installer archive the way a build does. Tests that change the static
 * ZeroGb flags, design-time mode or installer.home rely on restore to put them back after each
 * test, using flag values captured when the test instance is made.
 */
package com.zerog.ia.installer.actions;

import com.zerog.ia.installer.FileAction;
import com.zerog.ia.installer.Installer;
import com.zerog.ia.installer.util.ZipLayer;

import java.beans.Beans;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import unnamed.ZeroGb;

/** What the action tests share: archives made in a temporary folder, and the installer's build. */
abstract class ActionTest {
    @TempDir
    Path tmp;
    Path dest;
    /**
     * Captured when the instance is created, before any test body can change them.
     */
    private final boolean[] platform = {ZeroGb.y, ZeroGb.z, ZeroGb.an, ZeroGb.ao};

    @BeforeEach
    void folders() {
        dest = tmp.resolve("dest");
        // Set as a system property, so every action under test reads the same install folder;
        // ExpandFileTest finds a failed archive written there.
        System.setProperty("USER_INSTALL_DIR", tmp.resolve("install").toString());
    }

    @AfterEach
    void restore() {
        ZeroGb.y = platform[0];
        ZeroGb.z = platform[1];
        ZeroGb.an = platform[2];
        ZeroGb.ao = platform[3];
        Beans.setDesignTime(false);
        System.clearProperty("installer.home");
    }

    /** A file in the source folder. */
    File file(String name, String content) throws IOException {
        Path p = tmp.resolve("src").resolve(name);
        Files.createDirectories(p.getParent());
        return Files.writeString(p, content).toFile();
    }

    /** A zip in folder dir of the temporary folder, from name/content pairs (a name ending in / is a folder). */
    File zipIn(String dir, String name, String... entries) throws IOException {
        // Creates dir and its parents first; an existing zip of the same name is replaced.
        Path p = Files.createDirectories(tmp.resolve(dir)).resolve(name);
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(p))) {
            // entries must have an even count, each name followed by its content.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                // Content is encoded with the default charset; a folder entry takes an empty
                // string.
                out.write(entries[i + 1].getBytes());
            }
        }
        return p.toFile();
    }

    File zip(String name, String... entries) throws IOException {
        return zipIn("src", name, entries);
    }

    /** Build time: the action goes into a new installer archive (zipTo with table) and is measured. */
    Installer build(FileAction action, Hashtable table) throws IOException {
        Installer installer = new Installer(Files.createDirectories(tmp.resolve("installer")).resolve("installer.zip").toFile());
        action.setInstaller(installer);
        // Design time stays on through zipTo and updatePieceSelf; if either throws, restore turns
        // it off after the test.
        Beans.setDesignTime(true);
        // The layer is closed before updatePieceSelf, so the archive is complete when the action
        // is measured.
        try (ZipLayer layer = new ZipLayer(installer.getArchive())) {
            action.zipTo(layer, table);
        }
        action.updatePieceSelf();
        Beans.setDesignTime(false);
        return installer;
    }

    Installer build(FileAction action) throws IOException {
        return build(action, null);
    }

    static List<String> entries(Installer installer) throws IOException {
        // Entry names come in archive order, in a list that can't be changed.
        try (ZipFile zip = new ZipFile(installer.getArchive())) {
            return zip.stream().map(ZipEntry::getName).toList();
        }
    }
}
