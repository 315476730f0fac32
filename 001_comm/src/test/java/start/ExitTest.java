/*
 * Runs the client in a JVM of its own through Driver, because logout, Cancel and a lost connection
 * end the program. Each run's output goes to out.txt in the temporary directory, which is also the
 * working directory, so the tests can read what Driver printed. Driver passes every argument but
 * the first to Appx.main. It then polls the event thread until the login window or the
 * lost-connection dialog shows and acts on it according to the first argument. The first test logs
 * in and checks what login.ini remembers after logout, then cancels a second login window that
 * must show those values. The second test kills the engine and expects the dialog's text and exit
 * code 0.
 */
package start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static view.LoginDialogTest.click;
import static view.LoginDialogTest.find;

import java.awt.Container;
import java.awt.Window;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testing.ClientRun;
import testing.EngineRun;
import view.UserDialog;

/** Logout and a lost connection end the program; login.ini and Cancel. Each in a process. */
class ExitTest {
    @TempDir
    Path dir;

    @Test
    void loginWindowRemembersAllButThePasswordAndLogoutAndCancelEndTheProgram() throws Exception {
        EngineRun engine = EngineRun.start(dir, "init\nattach\ntext 2 2 Bye\nshow SHOW 2 2\nlogout\n");
        String port = "" + engine.port;
        // No -password is given here, so the Driver action "password=secret" types it into the
        // login window.
        assertEquals(0, run("password=" + EngineRun.PASSWORD, "-user=demo", "-host=127.0.0.1", "-port=" + port,
                "-cache=" + dir), "logout ends the program");
        assertTrue(engine.expect("LOGIN").endsWith("-> accepted"));
        // login.ini is read as a Java properties file from the working directory.
        Properties ini = new Properties();
        try (FileInputStream in = new FileInputStream(dir.resolve("login.ini").toFile())) {
            ini.load(in);
        }
        assertEquals("demo", ini.getProperty("login.remote.login"));
        // The password entry is kept but left empty, while the user name and the chosen tab are
        // stored.
        assertEquals("", ini.getProperty("login.remote.password"));
        assertEquals("Remote", ini.getProperty("login.tab"));

        // Started with only -cache, the login window must take its values from login.ini. The
        // printed fields, in component order, show the saved user, host and port and the Remote
        // tab.
        assertEquals(0, run("cancel", "-cache=" + dir), "Cancel ends the program");
        assertTrue(output().contains("FIELDS [, demo, , 127.0.0.1, " + port + "] TAB Remote"), output());
    }

    @Test
    void lostConnectionIsShownAndEndsTheProgram() throws Exception {
        // SHOW+WAIT keeps the client waiting for input when its engine goes away.
        EngineRun engine = EngineRun.start(dir, "init\nattach\ntext 2 2 Hi\nshow SHOW+WAIT 2 2\n");
        List<String> args = new ArrayList<>(List.of("lost"));
        args.addAll(engine.clientArgs(dir));
        Process p = start(args);
        try {
            engine.expect("ATTACH");
            // Killing the engine process closes the client's socket.
            engine.process.destroy();
            assertTrue(p.waitFor(30, TimeUnit.SECONDS), "client still running");
            assertEquals(0, p.exitValue());
            assertTrue(output().contains("DIALOG Connection to server lost!  Client will now exit."), output());
        } finally {
            // The forced kill in finally keeps a hanging client from outliving the test.
            p.destroyForcibly();
        }
    }

    private int run(String... args) throws Exception {
        Process p = start(Arrays.asList(args));
        try {
            assertTrue(p.waitFor(30, TimeUnit.SECONDS), "client still running: " + output());
            return p.exitValue();
        } finally {
            p.destroyForcibly();
        }
    }

    private Process start(List<String> args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(EngineRun.javaExe(), "-cp", EngineRun.CLASSPATH,
                Driver.class.getName()));
        cmd.addAll(args);
        // Output and errors are merged into out.txt, which output() reads back.
        return new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("out.txt").toFile()).start();
    }

    private String output() throws Exception {
        return Files.readString(dir.resolve("out.txt"));
    }

    /**
     * The client as the user runs it (args after the first), then the user's part: "password=P" logs in
     * on the Remote tab, "cancel" prints the login window's fields and cancels, "lost" prints the text of
     * the lost-connection dialog and closes it.
     */
    public static final class Driver {
        public static void main(String[] a) throws Exception {
            // Appx.main returns while the client's windows keep running, so the loop below can act
            // on them.
            Appx.main(Arrays.copyOfRange(a, 1, a.length));
            // 300 tries 100 ms apart give about 30 s. If nothing is found, exit code 3 tells this
            // case apart from the client's own exit 0.
            for (int i = 0; i < 300; i++) {
                if (ClientRun.edt(() -> step(a[0]))) return;
                Thread.sleep(100);
            }
            System.exit(3);
        }

        private static boolean step(String act) {
            // Only a showing window matches: for "lost" the dialog titled "Communication Error",
            // otherwise the login UserDialog.
            Window w = (Window) find(null, c -> c.isShowing() && (act.equals("lost")
                    ? c instanceof JDialog && ((JDialog) c).getTitle().equals("Communication Error")
                    : c instanceof UserDialog));
            if (w == null) return false;
            if (act.equals("lost")) {
                System.out.println("DIALOG " + ((JLabel) find(w, c -> c instanceof JLabel)).getText());
                System.out.flush();
                click(w, "Close");
            } else if (act.equals("cancel")) {
                List<String> fields = new ArrayList<>();
                // The predicate adds each text field's text and returns the negation of add's
                // true, so find never stops early and visits every field.
                find(w, c -> c instanceof JTextField && !fields.add(((JTextField) c).getText()));
                JTabbedPane t = (JTabbedPane) find(w, c -> c instanceof JTabbedPane);
                System.out.println("FIELDS " + fields + " TAB " + t.getTitleAt(t.getSelectedIndex()));
                System.out.flush();
                click(w, "Cancel");
            } else {
                JTabbedPane t = (JTabbedPane) find(w, c -> c instanceof JTabbedPane);
                t.setSelectedIndex(t.indexOfTab("Remote"));
                ((JPasswordField) find(w, c -> c instanceof JPasswordField)).setText(act.substring(9));
                // The Connect button is searched for only inside the Remote tab's panel.
                click((Container) t.getSelectedComponent(), "Connect");
            }
            return true;
        }
    }
}
