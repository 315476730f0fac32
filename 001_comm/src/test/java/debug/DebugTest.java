/*
 * Starts the client as a separate process against a port with no engine and checks what it prints:
 * the parsed -debug mask, the -what class version list, and the copy of the output in appxlog.txt.
 * The failed connection ends each run. run reads the output until the stack trace reaches
 * start.Appx.main, then stops the process.
 */
package debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testing.ClientRun;

/**
 * -debug sets the trace mask (decimal, 0x hex, leading-0 octal), -what lists the class
 * versions, and all the client prints goes to appxlog.txt in the working directory as well.
 */
class DebugTest {
    @TempDir
    Path dir;

    @Test
    void debugMaskVersionListAndSystemLog() throws Exception {
        // An earlier log is written first, so the assertion below shows that a new run replaces
        // the file rather than appending to it.
        Files.writeString(dir.resolve("appxlog.txt"), "an older log\n");
        List<String> out = run(dir, "-debug=0x1F", "-what");
        assertTrue(out.contains("debugMask=31"), out.toString());
        int list = out.indexOf("Class Versions:");
        // The list header is followed by one line per class, and the first of them must name
        // Appx.java.
        assertTrue(list >= 0 && out.get(list + 1).contains("/start/Appx.java,v"), out.toString());
        assertTrue(out.stream().anyMatch(l -> l.contains("/view/CharView.java,v")));
        String log = Files.readString(dir.resolve("appxlog.txt"));
        assertFalse(log.contains("an older log"));
        for (String l : List.of("debugMask=31", "Class Versions:", "connect(): Connection Error", "ConnectException"))
            assertTrue(log.contains(l), l + " not in " + log);
    }

    @Test
    void debugMaskRadixAndBadValue() throws Exception {
        // Each pair is an option value and the line it must produce. 017 is octal 15. 08 starts
        // with 0, but 8 is not an octal digit, so it is reported as failed.
        String[][] cases = { { "017", "debugMask=15" }, { "0", "debugMask=0" }, { "12", "debugMask=12" },
                { "08", "set debugMask failed: 08" } };
        List<Thread> runs = new ArrayList<>();
        List<String> wrong = Collections.synchronizedList(new ArrayList<>());
        for (String[] c : cases) {
            // Each run gets its own working directory because the client writes appxlog.txt there.
            // The runs go in parallel threads and collect every mismatch, so a single assertion
            // reports them all.
            Path wd = Files.createDirectory(dir.resolve("d" + runs.size()));
            Thread t = new Thread(() -> {
                try {
                    List<String> out = run(wd, "-debug=" + c[0]);
                    if (!out.contains(c[1])) wrong.add(c[0] + " gave " + out);
                } catch (Exception e) {
                    wrong.add(c[0] + ": " + e);
                }
            });
            runs.add(t);
            t.start();
        }
        for (Thread t : runs) t.join();
        assertEquals(List.of(), wrong);
    }

    /** The client's output up to the trace of its failed login (no engine there); then it is ended. */
    private static List<String> run(Path wd, String... opts) throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            // The socket is closed at once, leaving a port nobody listens on, so the login fails
            // quickly.
            port = s.getLocalPort();
        }
        List<String> args = new ArrayList<>(List.of("-host=127.0.0.1", "-port=" + port, "-user=demo",
                "-password=secret", "-cache=" + wd));
        args.addAll(List.of(opts));
        Process p = ClientRun.process(wd, args);
        // After 20 seconds the process is destroyed anyway. That closes its output and ends the
        // read loop, so a client that never prints the trace fails the test instead of hanging it.
        CompletableFuture.runAsync(p::destroy, CompletableFuture.delayedExecutor(20, TimeUnit.SECONDS));
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            List<String> lines = new ArrayList<>();
            for (String l; (l = r.readLine()) != null; ) {
                lines.add(l);
                if (l.contains("at start.Appx.main(")) return lines;
            }
            // fail always throws; its generic return type only lets it stand in a return
            // statement.
            return fail("the client ended: " + lines);
        } finally {
            p.destroy();
            p.waitFor();
        }
    }
}
