/*
 * Loads the client as an applet page in AppletHost, with the engine's client arguments turned into
 * applet parameters. The first page opens a window of its own. The test then checks the login and
 * attach values the engine saw, the title filled with the user and pid, and the cyan background. A
 * second page loaded while Appx.connected is true must open no window and add nothing to its
 * applet. After the engine's logout a new page with embed=true shows the display inside the applet
 * instead. Exceptions on any thread are collected and must be none.
 */
package start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testing.ClientRun.edt;

import java.awt.Color;
import java.awt.Frame;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JApplet;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.AppletHost;
import testing.ClientRun;
import testing.EngineRun;
import view.CharView;

/**
 * The client as an applet in the browser stand-in, with its settings as parameters; one
 * session at a time (Appx.connected), in a window of its own or embedded in the applet.
 */
class AppletStartTest {
    @TempDir
    Path dir;

    @Test
    void appletRunsOneSessionAtATimeInItsWindowThenEmbedded() throws Exception {
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler collects exceptions that escape any thread, the event thread
        // included, and finally restores the handler it replaced.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
        try {
            pages();
            // invokeAndWait runs after the events already queued, so errors those events raise are
            // collected before the handler is restored.
            edt(() -> null);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        assertEquals(List.of(), errors, "errors on the event thread");
    }

    private void pages() throws Exception {
        EngineRun engine = EngineRun.start(dir, String.join("\n", "init", "attach", "pid 555",
                "text 2 2 Applet", "button 4 2 1 8 304 1 - OK", "show SHOW+WAIT 2 2", "logout", ""));
        // In the title, $(user) and $(pid) are expected to become "demo" and the 555 from the
        // script's pid line.
        List<String> params = params(engine, "ptype=QQ", "title=$(user) pid $(pid)", "bg=cyan");
        CharView view = load(new AppletHost(params.toArray(new String[0])));
        // The type parameter ptype=QQ reaches the login, while ap, db and process stay empty
        // because no parameter sets them.
        assertEquals("LOGIN user=demo ap= db= type=QQ process= vers=4 remap=0 -> accepted",
                engine.expect("LOGIN"));
        assertEquals("ATTACH rows=8 cols=30 min=8x30 max=8x30", engine.expect("ATTACH"));
        ClientRun.waitFor("the pid in the title", () -> view.getTitle().equals("demo pid 555"));
        assertTrue(edt(() -> view.isShowing() && view.display.getBackground().equals(Color.cyan)));
        // The first page's session is running, so connected is true and the next load has to
        // refuse.
        assertTrue(Appx.connected);

        // while a session runs, another page with the applet starts nothing
        AppletHost again = new AppletHost(params.toArray(new String[0]));
        assertNull(load(again));
        // The refused page added no component to its applet's content pane.
        assertEquals(0, edt(() -> ((JApplet) again.getApplet()).getContentPane().getComponentCount()));

        // the session ends with the engine's logout: the window goes, the JVM stays
        ClientRun.waitFor("the OK button", () -> view.document.findControl(3, 1) != null);
        edt(() -> {
            ((AbstractButton) view.document.findControl(3, 1)).doClick();
            return null;
        });
        // 304 is the option number given on the script's button line.
        engine.expect("SHOW option=304");
        // Logout closes the window and clears connected, but the JVM goes on running so that a new
        // page can start.
        ClientRun.waitFor("the end of the session", () -> !Appx.connected && !view.isVisible());

        EngineRun second = EngineRun.start(dir, String.join("\n", "init", "attach", "text 2 2 Embedded",
                "show SHOW+WAIT 2 2", ""));
        // "hideMenubar" is passed without "=value", and the check below expects its presence alone
        // to remove the menu bar.
        AppletHost host = new AppletHost(params(second, "embed=true", "hideMenubar").toArray(new String[0]));
        CharView embedded = load(host);
        assertEquals("ATTACH rows=8 cols=30 min=8x30 max=8x30", second.expect("ATTACH"));
        ClientRun.waitFor("the screen", () -> embedded.document.lookupScreenText(2, 2, 8).equals("Embedded"));
        JApplet applet = (JApplet) host.getApplet();
        edt(() -> {
            assertFalse(embedded.isVisible());
            // Embedded, the CharView frame stays hidden while its display is placed inside the
            // applet and shown there.
            assertTrue(SwingUtilities.isDescendingFrom(embedded.display, applet) && embedded.display.isShowing());
            assertNull(applet.getJMenuBar(), "hideMenubar counts by its presence");
            return null;
        });
    }

    /**
     * clientArgs gives "-name=value" options; substring(1) drops the dash to make applet
     * parameters. The rows and cols added here follow clientArgs' 21x80, and the ATTACH lines
     * expect 8x30, so these later entries are the ones that count.
     */
    private List<String> params(EngineRun engine, String... more) {
        List<String> p = new ArrayList<>();
        for (String a : engine.clientArgs(dir)) p.add(a.substring(1));
        p.addAll(List.of("rows=8", "cols=30"));
        p.addAll(Arrays.asList(more));
        return p;
    }

    /** Loads the page and returns the view it opened, or null. */
    private static CharView load(AppletHost host) {
        // A frame counts as opened by this load only if it is a CharView that did not exist
        // before.
        List<Frame> before = Arrays.asList(Frame.getFrames());
        host.load();
        for (Frame f : Frame.getFrames()) if (f instanceof CharView && !before.contains(f)) return (CharView) f;
        return null;
    }
}
