package testing;

import static org.junit.jupiter.api.Assertions.fail;

import comm.TShow;

import doc.Document;

import java.awt.Component;
import java.awt.Frame;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import start.Appx;
import view.CharView;

/** The client started in this JVM as its command line starts it, and the window it opened. */
public final class ClientRun {
    /**
     * Static across runs: every frame seen by an earlier start stays here, so each start returns
     * only the window it opened.
     */
    private static final Set<Frame> seen = new HashSet<>();

    public final CharView view;
    public final Document doc;
    private Object lastShow;

    private ClientRun(CharView view) {
        this.view = view;
        this.doc = view.document;
    }

    /** Runs Appx.main with these arguments and returns the new window. */
    public static ClientRun start(List<String> args) {
        seen.addAll(Arrays.asList(Frame.getFrames()));
        Appx.main(args.toArray(new String[0]));
        for (Frame f : Frame.getFrames()) {
            // add is false for frames already seen.
            if (f instanceof CharView && seen.add(f)) return new ClientRun((CharView) f);
        }
        // fail throws; the return only gives the method its type.
        return fail("no client window");
    }

    /** The client's command in a process of its own (for jobs that end the program). */
    public static Process process(Path dir, List<String> args) throws IOException {
        List<String> cmd = new ArrayList<>(List.of(EngineRun.javaExe(), "-cp",
                EngineRun.CLASSPATH, "start.Appx"));
        cmd.addAll(args);
        return new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
    }

    /** Waits up to 20 s for the condition, checked on the event thread. */
    public static void waitFor(String what, BooleanSupplier cond) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // The condition reads the document, which the event thread changes, so it runs there.
            if (edt(cond::getAsBoolean)) return;
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    public static <T> T edt(Callable<T> c) throws Exception {
        AtomicReference<T> r = new AtomicReference<>();
        AtomicReference<Exception> e = new AtomicReference<>();
        // Catching inside keeps the caller's exception unwrapped. invokeAndWait cannot be called
        // from the event thread itself, so neither can edt.
        SwingUtilities.invokeAndWait(() -> {
            try {
                r.set(c.call());
            } catch (Exception x) {
                e.set(x);
            }
        });
        if (e.get() != null) throw e.get();
        return r.get();
    }

    /** The control at a 1-based screen row and column, once the screen shows it. */
    public Component control(int row, int col) throws Exception {
        // findControl is 0-based, so both coordinates drop by 1.
        waitFor("a control at " + row + "," + col, () -> doc.findControl(row - 1, col - 1) != null);
        return edt(() -> doc.findControl(row - 1, col - 1));
    }

    /** Waits for the next SHOW with M_WAIT to be on the screen, the client taking input. */
    public void waitInput() throws Exception {
        // lastShow keeps the same SHOW from satisfying two waits in a row.
        waitFor("the next screen to take input", () -> doc.display != null && doc.display != lastShow
                && (doc.display.mode & TShow.M_WAIT) != 0 && !Document.locked);
        lastShow = doc.display;
    }

    /** Waits until the screen shows the text at a 1-based row and column. */
    public void waitText(int row, int col, String text) throws Exception {
        waitFor("\"" + text + "\" at " + row + "," + col,
                () -> doc.lookupScreenText(row, col, text.length()).equals(text));
    }
}
