package testing;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The engine stand-in in a process of its own, playing a script on a free loopback port; its output
 * lines can be awaited. It is left running: a client that loses its engine ends the program, so the
 * engine ends by itself when the test JVM (and with it the client's socket) goes.
 */
public final class EngineRun {
    /** The test's own class path: it holds the client and the stand-ins. */
    public static final String CLASSPATH = System.getProperty("java.class.path");
    public static final String USER = "demo", PASSWORD = "secret";

    public final Process process;
    public final int port;
    public final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    private final BlockingQueue<String> queue = new LinkedBlockingQueue<>();

    private EngineRun(Process process, int port) {
        this.process = process;
        this.port = port;
    }

    /** Starts a remote engine that checks USER/PASSWORD and plays the script. */
    public static EngineRun start(Path dir, String script) throws IOException {
        Path file = Files.writeString(Files.createTempFile(dir, "session", ".script"), script);
        // -port=0 lets the system pick a free port; the engine reports it on its first line.
        Process p = new ProcessBuilder(javaExe(), "-cp", CLASSPATH, "standin.Engine", "-port=0",
                "-user=" + USER, "-password=" + PASSWORD, file.toString()).redirectErrorStream(true).start();
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String first = r.readLine();
        // The first line is read here, before the reader thread starts, so the port is known when
        // start returns.
        if (first == null || !first.startsWith("LISTEN port=")) fail("engine did not start: " + first);
        // 12 is the length of "LISTEN port=".
        EngineRun run = new EngineRun(p, Integer.parseInt(first.substring(12)));
        Thread t = new Thread(() -> {
            try {
                // Each line goes to lines for messages and checks, and to queue for expect, which
                // consumes it.
                for (String l; (l = r.readLine()) != null; ) {
                    run.lines.add(l);
                    run.queue.add(l);
                }
            } catch (IOException e) {
            }
        });
        // A daemon thread does not keep the test JVM alive.
        t.setDaemon(true);
        t.start();
        return run;
    }

    public static String javaExe() {
        return System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    }

    /** Waits for the next line that starts with the prefix, skipping others. */
    public String expect(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Skipped lines are consumed: a later expect never sees them. The minimum of 1 ms keeps
        // the timeout positive once the deadline has passed.
        for (String l; (l = queue.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null; ) {
            if (l.startsWith(prefix)) return l;
        }
        return fail("no engine line starting with " + prefix + " in " + lines);
    }

    /** The client's arguments for this engine; AppxMain keeps settings in static fields, so the
     *  grid size and version are given each time. */
    public List<String> clientArgs(Path cache) {
        List<String> a = new ArrayList<>(List.of("-host=127.0.0.1", "-port=" + port, "-user=" + USER,
                "-password=" + PASSWORD, "-cache=" + cache, "-rows=21", "-cols=80", "-version=4"));
        // The list is mutable; callers append their own options.
        return a;
    }
}
