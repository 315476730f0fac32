/*
 * Drives a scripted engine and a client to check the About table before and after the engine
 * reports a process id. The script shows a first screen and waits for OK before it sends pid 4242
 * and a second screen. So the first About must read Unknown, and the second, opened once text Two
 * appears, must read 4242.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testing.ClientRun.edt;

import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testing.ClientRun;
import testing.EngineRun;

/** Help › About shows the client version and the engine's process id. */
class AboutTest {
    @TempDir
    Path dir;

    @Test
    void aboutShowsTheVersionAndTheLatestProcessId() throws Exception {
        EngineRun engine = EngineRun.start(dir, String.join("\n", "init", "attach", "text 2 2 One",
                "button 4 2 1 8 304 1 - OK", "show SHOW+WAIT 2 2", "pid 4242", "text 2 2 Two", "show SHOW+WAIT 2 2", ""));
        ClientRun c = ClientRun.start(engine.clientArgs(dir));
        AbstractButton ok = (AbstractButton) c.control(4, 2);
        assertEquals(List.of("Client Version", AboutDialog.clientVersion, "Server Process", "Unknown"), about(c));
        edt(() -> {
            ok.doClick();
            return null;
        });
        engine.expect("SHOW option=304");
        // Waiting for the second screen's text ensures the pid line, which the script sends before
        // it, has been handled.
        c.waitText(2, 2, "Two");
        // opened again it shows the id that came since, in one window with one table
        assertEquals(List.of("Client Version", AboutDialog.clientVersion, "Server Process", "4242"), about(c));
        // Disposed windows stop being displayable, so abouts() no longer lists them.
        edt(() -> {
            abouts().forEach(Window::dispose);
            return null;
        });
    }

    /** Opens Help › About and reads the table of the one About window open. */
    private static List<String> about(ClientRun c) throws Exception {
        edt(() -> {
            // Help is taken as the last menu of the bar, and About as its first item.
            JMenu help = c.view.getJMenuBar().getMenu(c.view.getJMenuBar().getMenuCount() - 1);
            assertEquals("Help", help.getText());
            help.getItem(0).doClick();
            return null;
        });
        // Exactly one displayable About window is required, so reopening must reuse the window
        // rather than add another.
        ClientRun.waitFor("the About window", () -> abouts().size() == 1 && abouts().get(0).isShowing());
        return edt(() -> {
            AboutDialog a = abouts().get(0);
            assertEquals(1, a.getContentPane().getComponentCount());
            JTable t = (JTable) ((JScrollPane) a.getContentPane().getComponent(0)).getViewport().getView();
            List<String> cells = new ArrayList<>();
            // Cells are read row by row, so two rows of label and value give label, value, label,
            // value.
            for (int r = 0; r < t.getRowCount(); r++)
                for (int col = 0; col < t.getColumnCount(); col++) cells.add((String) t.getValueAt(r, col));
            return cells;
        });
    }

    private static List<AboutDialog> abouts() {
        List<AboutDialog> l = new ArrayList<>();
        for (Window w : Window.getWindows()) if (w instanceof AboutDialog && w.isDisplayable()) l.add((AboutDialog) w);
        return l;
    }
}
