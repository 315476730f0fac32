/*
 * Tests the update-client action, which keeps a windows and a unix archive and picks names, paths
 * and rules by static flags on ZeroGb. platform sets those flags from its windows, unix and macOsX
 * parameters and also clears y, so each case starts from a known mix; the base class restores them
 * afterwards. The tests cover the choice, an install that expands and registers files, the errors
 * for a blank or non-zip name, and which archives a build packs for a given table.
 */
package com.zerog.ia.installer.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zerog.ia.installer.IAStatus;
import com.zerog.ia.installer.Installer;

import java.beans.Beans;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

import unnamed.ZeroGb;

class PowerUpdateClientTest extends ActionTest {
    static void platform(boolean windows, boolean unix, boolean macOsX) {
        ZeroGb.an = windows;
        ZeroGb.ao = unix;
        ZeroGb.z = macOsX;
        ZeroGb.y = false;
    }

    @Test
    void platformChoice() {
        PowerUpdateClient p = new PowerUpdateClient();
        Hashtable cache = new Hashtable();
        p.setUnixSourceName("u.zip");
        p.setUnixSourcePath("/u");
        platform(true, false, false);
        // With only the unix archive set, the name falls back to it, but getSourceName stays null
        // and the rules fail.
        assertEquals("u.zip", p.getArchiveName());  // falls back to the Unix archive
        assertNull(p.getSourceName());
        assertEquals("update.exe", p.getDestinationName());
        assertFalse(p.checkRulesSelf(cache));

        p.setWindowsSourceName("w.zip");
        p.setWindowsSourcePath("/w");
        assertEquals("w.zip", p.getArchiveName());
        assertEquals("/w", p.getSourcePath());
        assertTrue(p.checkRulesSelf(cache));
        platform(false, true, false);
        assertEquals("u.zip", p.getArchiveName());
        assertEquals("u.zip", p.getSourceName());
        assertEquals("/u", p.getSourcePath());
        assertEquals("update", p.getDestinationName());
        assertTrue(p.checkRulesSelf(cache));
        // With unix and macOsX both set, the archive name is the windows one and the source and
        // destination names are null, so the rules fail outside design time.
        platform(false, true, true);  // Mac OS X
        assertEquals("w.zip", p.getArchiveName());
        assertNull(p.getSourceName());
        assertNull(p.getDestinationName());
        assertFalse(p.checkRulesSelf(cache));
        // In design time the destination becomes "update" and the rules pass even with no source
        // path.
        Beans.setDesignTime(true);
        assertEquals("update", p.getDestinationName());
        assertNull(p.getSourcePath());
        assertTrue(p.checkRulesSelf(cache));
    }

    @Test
    void installOnUnixExpandsChmodsTheLauncherAndRegistersItsFiles() throws Exception {
        platform(false, true, false);
        File src = zip("puc.zip", "update", "#!/bin/sh", "lib/pu.jar", "jar");
        PowerUpdateClient p = new PowerUpdateClient();
        p.setUnixSourcePath(src.getParent());
        p.setUnixSourceName(src.getName());
        p.setDestinationPath(dest.toString());
        Installer installer = build(p);
        Path launcher = dest.resolve("update");  // a first install: dest is not there yet

        IAStatus status = p.installSelf();
        installer.end();
        assertEquals(95, status.getStatusCode());
        assertEquals("#!/bin/sh", Files.readString(launcher));
        // The launcher must come out as 755.
        assertEquals("rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(launcher)));
        assertEquals("jar", Files.readString(dest.resolve("lib/pu.jar")));
        List<String> entries = installer.getInstallInfoManager().entries;
        // Seven entries are logged; the seventh is PUOut.txt in dest, a file the zip does not
        // hold.
        assertEquals(7, entries.size());
        assertEquals("InstallFile PUC " + dest.resolve("PUOut.txt") + " true", entries.get(6));
    }

    @Test
    void blankOrNonZipArchiveIs97() throws Exception {
        platform(false, true, false);
        PowerUpdateClient p = new PowerUpdateClient();
        IAStatus status = p.installSelf();
        assertEquals(97, status.getStatusCode());
        // The error text comes back through getDestinationName: this one for no name at all, the
        // next for a name that is not a zip.
        assertEquals("No PowerUpdate Client ZIP Specified", status.getDestinationName());
        p.setUnixSourceName("puc.tar");
        status = p.installSelf();
        assertEquals(97, status.getStatusCode());
        assertEquals("Invalid PowerUpdate Client ZIP Specified", status.getDestinationName());
    }

    @Test
    void sizesAndArchivesPerPlatform() throws Exception {
        File w = zip("w.zip", "update.exe", "1234");
        File u = zip("u.zip", "update", "12", "lib/x", "1");
        PowerUpdateClient p = new PowerUpdateClient();
        p.setWindowsSourcePath(w.getParent());
        p.setWindowsSourceName(w.getName());
        p.setUnixSourcePath(u.getParent());
        p.setUnixSourceName(u.getName());
        // wEntry and uEntry are the entry names the build is expected to use.
        String wEntry = ZeroGb.j(p.getWindowsSourcePath(), "w.zip");
        String uEntry = ZeroGb.j(p.getUnixSourcePath(), "u.zip");

        assertEquals(List.of(wEntry, uEntry), entries(build(p)));
        // Sizes are entry content totals: 4 for update.exe, and 2 + 1 for the unix zip.
        assertEquals(4, p.getSizeOfWindowsArchive());
        assertEquals(3, p.getSizeOfUnixArchive());
        Hashtable table = new Hashtable();
        // A null table packs both archives. "Linux" packs the unix archive, "Linux" with "Windows"
        // packs only the windows one, and "OS/2" alone packs neither.
        table.put("Linux", "");
        assertEquals(List.of(uEntry), entries(build(p, table)));
        table.put("Windows", "");
        assertEquals(List.of(wEntry), entries(build(p, table)));
        table.clear();
        table.put("OS/2", "");
        assertEquals(List.of(), entries(build(p, table)));

        // A blank windows name drops that archive from the build and its size becomes 0.
        p.setWindowsSourceName(" ");  // blank: skipped, and measured as 0
        assertEquals(List.of(uEntry), entries(build(p)));
        assertEquals(0, p.getSizeOfWindowsArchive());
    }
}
