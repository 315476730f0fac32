/*
 * Opens a screen in paint mode and drives its ImgEditorPane with synthetic mouse and key events,
 * collecting the MOVEITEM, GUIEDIT, RESIZEITEM and DEFEREDIT lines the engine logs. Each expected
 * edit is appended to want in step with its action. The final comparison therefore also fails on
 * any extra or missing edit, such as one from a key that should be ignored.
 */
package view;

import static java.awt.event.InputEvent.ALT_DOWN_MASK;
import static java.awt.event.InputEvent.SHIFT_DOWN_MASK;
import static java.awt.event.KeyEvent.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testing.ClientRun;
import testing.EngineRun;

/** The screen painter selects, moves, resizes and edits items, and Enter ends input. */
class PainterTest {
    @TempDir
    Path dir;
    /**
     * Set once the screen is shown; mouse() and key() send their events to it.
     */
    ImgEditorPane p;

    @Test
    void painterEditsReachTheEngine() throws Exception {
        EngineRun engine = EngineRun.start(dir, String.join("\n", "init", "features 0x000FFFFF", "attach",
                "field 4 12 1 10 A 0 DEM NAME", "field 8 12 1 10 A 0 DEM CITY", "field 1 40 1 5 A 0 DEM TOP",
                "button 10 4 1 8 304 1 - OK", "show SHOW+WAIT+PAINT 2 2", ""));
        ClientRun client = ClientRun.start(engine.clientArgs(dir));
        Component name = client.control(4, 12), city = client.control(8, 12), top = client.control(1, 40),
                ok = client.control(10, 4);
        client.waitInput();
        // With PAINT in the show line, the display's first component is the painter pane.
        p = ClientRun.edt(() -> (ImgEditorPane) client.view.display.getComponent(0));
        // Cell width and height in pixels, used to drag a handle by whole cells.
        int cw = client.view.display.charWidth(), ch = client.view.display.charHeight();
        List<String> want = new ArrayList<>();
        key(VK_DOWN, 0);                                            // nothing selected: nothing moves
        click(name, 0);
        key(VK_DOWN, 0);                                            // by a cell
        want.add("MOVEITEM from=4,12 to=5,12");
        Rectangle b = ClientRun.edt(name::getBounds);
        key(VK_RIGHT, SHIFT_DOWN_MASK);                             // by a pixel
        // A pixel move is reported with pixel positions, y before x, taken from the bounds before
        // the move, plus the field's size, app and name.
        want.add("GUIEDIT cmd=1 sub=0 old=" + b.y + "," + b.x + " new=" + b.y + "," + (b.x + 1) + " size=1x10 ap=DEM fld=NAME");
        ClientRun.edt(() -> {                                       // its handle 3 cells right, 1 down
            Rectangle r = name.getBounds();
            mouse(MouseEvent.MOUSE_PRESSED, r.x + r.width, r.y + r.height, 0);
            mouse(MouseEvent.MOUSE_DRAGGED, r.x + r.width + 3 * cw, r.y + r.height + ch, 0);
            mouse(MouseEvent.MOUSE_RELEASED, r.x + r.width + 3 * cw, r.y + r.height + ch, 0);
            return null;
        });
        // The size grows from 1x10 by one row and three columns to 2x13, while the position stays
        // 5,12.
        want.add("RESIZEITEM from=5,12 to=5,12 size=2x13");
        int[] alt = {VK_UP, VK_DOWN, VK_LEFT, VK_RIGHT, VK_EQUALS, VK_BACK_SLASH};
        for (int i = 0; i < alt.length; i++) {
            key(alt[i], ALT_DOWN_MASK);
            // Alt with Up, Down, Left, Right, equals and backslash gives ops 20064 to 20069 in
            // that order, each with the selected item's row, column and size.
            want.add("DEFEREDIT row=5 col=12 rows=2 cols=13 op=" + (20064 + i));
        }
        click(city, SHIFT_DOWN_MASK);                               // Shift adds to the selection
        key(VK_UP, 0);
        want.add("MOVEITEM from=5,12 to=4,12");
        // Both selected fields move up a row, name first, then city.
        want.add("MOVEITEM from=8,12 to=7,12");
        click(name, SHIFT_DOWN_MASK);                               // and takes away
        key(VK_DELETE, 0);
        // Only city is left selected, so Delete reports it at its moved place, 7,12, with its 1x10
        // size.
        want.add("DEFEREDIT row=7 col=12 rows=1 cols=10 op=20015");
        key(VK_UP, 0);                                              // deleted: no selection left
        click(top, 0);
        key(VK_UP, 0);                                              // it would leave the pane: stays
        key(VK_ESCAPE, 0);
        key(VK_DOWN, 0);                                            // Escape cleared the selection
        click(ok, 0);
        Rectangle o = ClientRun.edt(ok::getBounds);
        key(VK_RIGHT, SHIFT_DOWN_MASK);                             // no field: no pixel moves, it goes back
        assertEquals(o, ClientRun.edt(ok::getBounds));
        key(VK_RIGHT, 0);
        want.add("MOVEITEM from=10,4 to=10,5");
        ClientRun.edt(() -> {
            // Enter is passed as a typed newline straight to the pane's key listeners.
            KeyEvent e = new KeyEvent(p, KEY_TYPED, 0, 0, VK_UNDEFINED, '\n');
            for (KeyListener l : p.getKeyListeners()) l.keyTyped(e);
            return null;
        });
        // Enter ends input with option 304.
        engine.expect("SHOW option=304 ");
        List<String> got = new ArrayList<>(engine.lines);
        // Other engine lines are dropped, so only painter edits are compared, in order.
        got.removeIf(l -> !l.matches("(MOVEITEM|GUIEDIT|RESIZEITEM|DEFEREDIT) .*"));
        assertEquals(want, got);
    }

    void click(Component c, int mods) throws Exception {
        ClientRun.edt(() -> {
            // Pressed and released 3 pixels inside the control's top-left corner, with the
            // control's bounds used as pane coordinates.
            mouse(MouseEvent.MOUSE_PRESSED, c.getX() + 3, c.getY() + 3, mods);
            mouse(MouseEvent.MOUSE_RELEASED, c.getX() + 3, c.getY() + 3, mods);
            return null;
        });
    }

    void mouse(int id, int x, int y, int mods) {
        // Button 1 is always held, with the given modifiers added, so each press counts as a left
        // press.
        p.dispatchEvent(new MouseEvent(p, id, 0, mods | MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
    }

    /** The key pressed and released on the painter. */
    void key(int code, int mods) throws Exception {
        ClientRun.edt(() -> {
            // Calls the pane's own key listeners directly, with a press and then a release, rather
            // than going through dispatchEvent.
            for (int id : new int[] {KEY_PRESSED, KEY_RELEASED}) {
                KeyEvent e = new KeyEvent(p, id, 0, mods, code, CHAR_UNDEFINED);
                for (KeyListener l : p.getKeyListeners())
                    if (id == KEY_PRESSED) l.keyPressed(e); else l.keyReleased(e);
            }
            return null;
        });
    }
}
