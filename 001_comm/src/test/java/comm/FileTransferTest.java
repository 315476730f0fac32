/*
 * Drives downloads and uploads from a scripted engine. It checks the bytes that arrive, the
 * engine's report of each transfer, and the progress texts shown in the status line. start wraps
 * the given script lines between the session setup and a final Done screen, so each transfer runs
 * before the client reaches its waiting screen.
 */
package comm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.RepaintManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testing.ClientRun;
import testing.EngineRun;
import view.JFLabel3D;

/** Files down to and up from the client, with progress in the status line. */
class FileTransferTest {
    @TempDir
    Path dir;

    private EngineRun start(String... script) throws Exception {
        EngineRun engine = EngineRun.start(dir, "init\nfeatures 0x000FFFFF\nattach\n"
                + String.join("\n", script) + "\ntext 2 2 Done\nshow SHOW+WAIT 2 2\n");
        ClientRun.start(engine.clientArgs(dir));
        return engine;
    }

    @Test
    void downloadAndUploadWithProgress() throws Exception {
        byte[] data = new byte[5000];
        // The multiplied index gives bytes that vary widely, so a shifted or truncated copy fails
        // assertArrayEquals.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
        Files.write(dir.resolve("src.bin"), data);
        Path got = dir.resolve("got.bin"), up = Files.writeString(dir.resolve("up.txt"), "upload me");
        // the status line's texts, as each one is painted
        List<String> status = Collections.synchronizedList(new ArrayList<>());
        // Every repaint of a JFLabel3D goes through the current RepaintManager's addDirtyRegion,
        // and setText repaints after each change. This wrapper therefore records each text the
        // status pane is asked to show. The list is synchronized because the Swing thread fills it
        // while the test thread reads it.
        RepaintManager old = RepaintManager.currentManager((JComponent) null);
        RepaintManager.setCurrentManager(new RepaintManager() {
            public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                if (c instanceof JFLabel3D) status.add(((JFLabel3D) c).getText());
                super.addDirtyRegion(c, x, y, w, h);
            }
        });
        try {
            EngineRun engine = start("download src.bin " + got, "upload " + up + " saved.txt");
            assertEquals("DOWNLOAD path=" + got + " bytes=5000 ok=1", engine.expect("DOWNLOAD"));
            assertArrayEquals(data, Files.readAllBytes(got));
            assertEquals("UPLOAD path=" + up + " size=9 bytes=9 ok=1 data=\"upload me\"", engine.expect("UPLOAD"));
            assertEquals("upload me", Files.readString(dir.resolve("saved.txt")));
        } finally {
            // The previous manager is put back even when an assertion fails, so later tests in the
            // same JVM repaint normally.
            RepaintManager.setCurrentManager(old);
        }
        assertTrue(status.contains("recv: " + got + ", 0% of 5K bytes read"), status.toString());
        assertTrue(status.contains("recv: " + got + ", 100% of 5K bytes read"), status.toString());
        assertTrue(status.contains("send: " + up + ", 100% of 9 bytes sent"), status.toString());
    }

    @Test
    void fileThatCannotBeWrittenOrReadIsRefused() throws Exception {
        Files.write(dir.resolve("src.bin"), new byte[10]);
        // The download target sits under directories that do not exist, and the upload source is
        // missing. The ping after them shows that the session goes on after both refusals.
        EngineRun engine = start("download src.bin " + dir.resolve("no/such/dir/got.bin"),
                "upload " + dir.resolve("missing.txt"), "ping");
        assertEquals("DOWNLOAD refused", engine.expect("DOWNLOAD"));
        assertEquals("UPLOAD refused", engine.expect("UPLOAD"));
        assertEquals("PING code=0 success=0", engine.expect("PING"));
    }
}
