/*
 * Starts the client with no user or password so its login window opens, then checks the message
 * each Connect gives as the fields are filled one by one. It then swaps to the web look from the
 * Options tab, and finally browses to the stub engine and connects locally. Fields are read and
 * set through edt, and Browse is queued so its modal chooser does not block the test.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testing.ClientRun.edt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.beans.PropertyChangeListener;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testing.ClientRun;

/** The login window when the user or password is missing (login.ini and Cancel: start.ExitTest). */
public class LoginDialogTest {
    @TempDir
    Path dir;

    @Test
    void loginWindowChecksItsFieldsThenStartsTheEngineBrowsedFor() throws Exception {
        // Port 0 and a cache in the temp dir; with no login given, the UserDialog opens.
        ClientRun client = ClientRun.start(List.of("-cache=" + dir, "-look=java", "-port=0"));
        UserDialog d = edt(() -> (UserDialog) find(null, c -> c instanceof UserDialog && c.isShowing()));
        d.propsFile = dir.resolve("login.ini").toString(); // not into the working directory (the repo)
        // All four fields are emptied so each check starts from blank fields.
        for (JTextField f : List.of(d.pathname, d.username, d.password, d.remotehost)) edt(() -> set(f, ""));
        assertEquals(List.of("Local", "Remote", "Options"), edt(() -> IntStream.range(0, d.tPane.getTabCount())
                .mapToObj(d.tPane::getTitleAt).toList()));

        // Checks run in order: the engine path for Local; then login, password, server and port
        // for Remote.
        assertEquals("APPX Engine Location required", connect(d, "Local"));
        assertEquals("Login value is required", connect(d, "Remote"));
        edt(() -> set(d.username, "demo"));
        assertEquals("Password value is required", connect(d, "Remote"));
        edt(() -> set(d.password, "secret"));
        assertEquals("Server value is required", connect(d, "Remote"));
        edt(() -> set(d.remotehost, "127.0.0.1"));
        // A port with a letter in it is rejected before any connection is tried.
        edt(() -> set(d.portid, "80x"));
        assertEquals("Invalid Server Port value", connect(d, "Remote"));
        // The socket is closed when the block ends, so a connection to its port should be refused.
        try (ServerSocket s = new ServerSocket(0)) {
            edt(() -> set(d.portid, "" + s.getLocalPort()));
        }
        assertEquals("Connection refused by host", connect(d, "Remote"));
        assertTrue(edt(d::isShowing));

        Object ui = edt(d.tPane::getUI);
        boolean[] onEdt = {true};
        // Records whether every UIManager property change happens on the event thread.
        PropertyChangeListener swap = e -> onEdt[0] &= SwingUtilities.isEventDispatchThread();
        UIManager.addPropertyChangeListener(swap);
        edt(() -> { d.tPane.setSelectedIndex(2); click(d, "Web"); return null; });
        // The tab pane's UI object must be replaced, not only the client's flag set.
        ClientRun.waitFor("the web look", () -> client.view.isWebLook() && d.tPane.getUI() != ui);
        UIManager.removePropertyChangeListener(swap);
        assertTrue(onEdt[0], "the look is swapped on the event thread");

        Path engine = Paths.get("../stubs/engine.sh").toAbsolutePath().normalize();
        Path out = dir.resolve("engine.out");
        Path script = Files.writeString(dir.resolve("local.script"),
                "init\nattach\ntext 2 2 Welcome\nshow SHOW+WAIT 2 2\n");
        edt(() -> { d.tPane.setSelectedIndex(0); return null; });
        // Queued with invokeLater, as the chooser is modal and would block until closed.
        SwingUtilities.invokeLater(() -> click(d, "Browse"));
        ClientRun.waitFor("the file chooser", () -> find(null, c -> c instanceof JFileChooser && c.isShowing()) != null);
        edt(() -> {
            JFileChooser fc = (JFileChooser) find(null, c -> c instanceof JFileChooser && c.isShowing());
            fc.setSelectedFile(engine.toFile());
            fc.approveSelection();
            return null;
        });
        ClientRun.waitFor("the path chosen", () -> d.pathname.getText().equals(engine.toString()));
        // The chosen path then gets the stub's output file and script appended as arguments.
        edt(() -> set(d.pathname, engine + " -out=" + out + " " + script));
        connect(d, "Local");
        // A successful local connect disposes the login window.
        assertFalse(edt(d::isDisplayable));
        client.waitText(2, 2, "Welcome");
        // The stub's output file must begin with its INIT line.
        assertTrue(Files.readAllLines(out).get(0).startsWith("INIT reply=3"));
    }

    private static Object set(JTextField f, String text) {
        f.setText(text);
        return null;
    }

    /** Presses Connect on that tab and returns the message line. */
    private static String connect(UserDialog d, String tab) throws Exception {
        return edt(() -> {
            d.tPane.setSelectedIndex(d.tPane.indexOfTab(tab));
            // Connect is looked up inside the selected tab only, since each tab has its own
            // Connect button.
            click((Container) d.tPane.getSelectedComponent(), "Connect");
            return d.msg.getText();
        });
    }

    public static void click(Container in, String text) {
        ((AbstractButton) find(in, c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())))
                .doClick();
    }

    /** The first component that matches, in the container or (null) in any window. */
    public static Component find(Container in, java.util.function.Predicate<Component> p) {
        // With a null container the search starts from every window; each component is tested
        // before its children, depth first.
        for (Component c : in == null ? Window.getWindows() : in.getComponents()) {
            if (p.test(c)) return c;
            Component f = c instanceof Container ? find((Container) c, p) : null;
            if (f != null) return f;
        }
        return null;
    }
}
