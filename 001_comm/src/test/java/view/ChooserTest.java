/*
 * Checks the date, colour and file choosers opened from buttons beside three fields. open() opens
 * each chooser, which is then driven through Swing components found with find() and button() and
 * closed with OK or approve. The test then clicks the engine's OK button and checks that the
 * single SHOW reply carries all three chosen values.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testing.ClientRun;
import testing.EngineRun;

/** The date, colour and file choosers beside fields. */
class ChooserTest {
    @TempDir
    Path dir;

    @Test
    void choosersFillTheirFields() throws Exception {
        EngineRun engine = EngineRun.start(dir, String.join("\n", "init", "features 0x000FFFFF", "attach",
                "field 4 12 1 10 D 0 DEM SINCE", "field 5 12 1 8 A 0 DEM TINT 5", "field 6 12 1 60 A 0 DEM PATH 9",
                "button 8 4 1 10 304 1 - OK", "show SHOW+WAIT 4 12", ""));
        ClientRun client = ClientRun.start(engine.clientArgs(dir));
        client.waitInput();
        AppxField since = (AppxField) client.control(4, 12);
        AppxControl tint = (AppxControl) client.control(5, 12), path = (AppxControl) client.control(6, 12);
        Component ok = client.control(8, 4);

        Dialog d = open(client, since);
        JSpinner spinner = (JSpinner) find(d, JSpinner.class::isInstance);
        Calendar cal = Calendar.getInstance();
        // A leap day, sent to the engine as FORMATDATE date=20240229 and answered as 02/29/2024,
        // which the field must then show.
        cal.set(2024, Calendar.FEBRUARY, 29);
        ClientRun.edt(() -> {
            spinner.setValue(cal.getTime());
            button(d, "OK").doClick();
            return null;
        });
        assertEquals("FORMATDATE row=4 col=12 date=20240229 -> 02/29/2024", engine.expect("FORMATDATE"));
        ClientRun.waitFor("the formatted date", () -> since.getAppxText().equals("02/29/2024"));
        // opened again it starts at the date chosen; Cancel sends nothing (checked at the end)
        Dialog again = open(client, since);
        // The reopened spinner must start on day 29 of the date chosen before.
        cal.setTime((Date) ClientRun.edt(() -> ((JSpinner) find(again, JSpinner.class::isInstance)).getValue()));
        assertEquals(29, cal.get(Calendar.DAY_OF_MONTH));
        ClientRun.edt(() -> {
            button(again, "Cancel").doClick();
            return null;
        });

        Dialog c = open(client, tint);
        ClientRun.edt(() -> {
            ((JColorChooser) find(c, JColorChooser.class::isInstance)).setColor(new Color(0x12, 0xAB, 0x56));
            button(c, "OK").doClick();
            return null;
        });

        File file = dir.resolve("data.txt").toFile();
        assertTrue(file.createNewFile());
        Dialog f = open(client, path);
        ClientRun.edt(() -> {
            JFileChooser fc = (JFileChooser) find(f, JFileChooser.class::isInstance);
            fc.setSelectedFile(file);
            fc.approveSelection();
            return null;
        });

        ClientRun.edt(() -> {
            ((AbstractButton) ok).doClick();
            return null;
        });
        String show = engine.expect("SHOW");
        // Changed values are listed as row,col followed by the quoted text, so all three fields
        // must appear in this order.
        assertTrue(show.startsWith("SHOW option=304 ") && show.contains(" 4,12 \"02/29/2024\" 5,12 \"12AB56\" 6,12 \""
                + file.getPath() + "\""), show);
        // Only one FORMATDATE line proves that Cancel on the second date chooser sent nothing.
        assertEquals(1, new ArrayList<>(engine.lines).stream().filter(l -> l.startsWith("FORMATDATE")).count());
    }

    /** Clicks the chooser button beside the field (later, as its dialog is modal) and returns the dialog. */
    private static Dialog open(ClientRun client, AppxControl field) throws Exception {
        // The chooser button is the AppxButton whose getField() is this field; get() throws if
        // there is none.
        AppxButton b = ClientRun.edt(() -> (AppxButton) client.doc.controls.stream()
                .filter(x -> x instanceof AppxButton && ((AppxButton) x).getField() == field).findFirst().get());
        // doClick is queued rather than awaited, since it opens a modal dialog and would not
        // return until that dialog closes.
        SwingUtilities.invokeLater(b::doClick);
        Dialog[] d = new Dialog[1];
        ClientRun.waitFor("the chooser", () -> {
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && w.getOwner() == client.view) d[0] = (Dialog) w;
            return d[0] != null;
        });
        return d[0];
    }

    static Component find(Container c, Predicate<Component> p) {
        for (Component x : c.getComponents()) {
            // Depth first: a component is tested before its children, and the first match wins;
            // null when nothing matches.
            Component f = p.test(x) ? x : x instanceof Container ? find((Container) x, p) : null;
            if (f != null) return f;
        }
        return null;
    }

    static AbstractButton button(Container c, String text) {
        // Matches the exact text only; null when no button has it.
        return (AbstractButton) find(c, x -> x instanceof AbstractButton && text.equals(((AbstractButton) x).getText()));
    }
}
