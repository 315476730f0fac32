/*
 * Runs a client against a scripted engine that creates objects by class name, invokes their
 * methods and reads their events, then checks the engine's logged replies. Clicking the button
 * tied to the REGION field sends a SHOW reply. The script then builds a list, shows it under that
 * field with the field's text selected, and the test picks an item with Enter. A second list
 * reports its choice when the focus moves to another field. Error codes are checked for a missing
 * method, a destroyed handle and a missing class.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.nio.file.Path;

import javax.swing.JList;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testing.ClientRun;
import testing.EngineRun;

/** The scan button asks for a scan list; the engine's AppxTokenScan shows it and reports the choice. */
class ScanListTest {
    @TempDir
    Path dir;

    @Test
    void scanButtonListAndChoice() throws Exception {
        // "invoke last" targets the object created most recently. "invoke 1 getHandle" comes after
        // "destroy last" to see how a handle that is gone answers.
        EngineRun engine = EngineRun.start(dir, String.join("\n", "init", "features 0x000FFFFF", "attach",
                "text 4 4 Region:", "text 4 12 South", "field 4 12 1 10 A 8 DEM REGION",
                "field 6 12 1 10 A 0 DEM OTHER", "show SHOW+WAIT 6 12",
                "create view.AppxTokenScan", "invoke last noSuchMethod", "invoke last addListItem North",
                "invoke last addListItem South", "invoke last addListItem West", "invoke last showTheList",
                "invoke last getSelectedIndex", "event last", "destroy last", "invoke 1 getHandle",
                "create view.NoSuchClass", "create view.AppxTokenScan", "invoke last addListItem North",
                "invoke last addListItem South", "invoke last showTheList", "event last", "destroy last", ""));
        ClientRun client = ClientRun.start(engine.clientArgs(dir));
        client.waitInput();
        Component region = client.control(4, 12);
        // Finds the button whose field is the control at 4,12; findFirst().get() fails the test if
        // there is none.
        AppxButton scan = ClientRun.edt(() -> (AppxButton) client.doc.controls.stream()
                .filter(c -> c instanceof AppxButton && ((AppxButton) c).getField() == region).findFirst().get());
        ClientRun.edt(() -> {
            scan.doClick();
            return null;
        });
        // the reply's cursor is the scan button's field, not the focused one
        assertTrue(engine.expect("SHOW").startsWith("SHOW option=257 cursor=4,12 "));
        assertEquals("CREATE class=view.AppxTokenScan handle=1 error=0", engine.expect("CREATE"));
        // A missing method is answered with error 3 and an empty return, and the script carries
        // on.
        assertEquals("INVOKE handle=1 method=noSuchMethod error=3 return=\"\"", engine.expect("INVOKE"));
        // expect matches a logged line by its start and passes over the addListItem replies logged
        // before it.
        engine.expect("INVOKE handle=1 method=showTheList error=0");
        // the item matching the field's text is the one highlighted
        assertEquals("INVOKE handle=1 method=getSelectedIndex error=0 return=2", engine.expect("INVOKE handle=1 method=get"));
        Display d = client.view.display;
        JScrollPane pane = ClientRun.edt(() -> {
            // The list's scroll pane is the display child that is not one of the screen's
            // controls.
            for (Component c : d.getComponents())
                if (c instanceof JScrollPane && !d.getControls().contains(c)) return (JScrollPane) c;
            return null;
        });
        // shown right under the field, with the field's text selected
        assertEquals(4 * d.charHeight() + 2, pane.getY());
        JList<?> list = (JList<?>) pane.getViewport().getView();
        assertEquals("South", ClientRun.edt(list::getSelectedValue));
        assertTrue(client.doc.hasUserObjectFocus());
        ClientRun.edt(() -> {
            // Index 2 is West, the third item, and the Enter key release is sent straight to the
            // list.
            list.setSelectedIndex(2);
            list.dispatchEvent(new KeyEvent(list, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            return null;
        });
        assertEquals("EVENT handle=1 error=3", engine.expect("EVENT"));
        // destroyed, the handle is gone and the list closed
        assertEquals("INVOKE handle=1 method=getHandle error=2 return=\"\"", engine.expect("INVOKE"));
        // Both must be false: the pane is off the display and the user-object focus is released.
        assertFalse(ClientRun.edt(() -> pane.getParent() == d || client.doc.hasUserObjectFocus()));
        assertEquals("CREATE class=view.NoSuchClass handle=0 error=1", engine.expect("CREATE"));
        // the focus moving off the list reports its choice as well
        engine.expect("INVOKE handle=2 method=showTheList");
        // The second list's pane is taken as the display's first child.
        JList<?> next = ClientRun.edt(() -> (JList<?>) ((JScrollPane) d.getComponent(0)).getViewport().getView());
        // The list must hold the focus before it is moved away, or there is no loss of focus to
        // report.
        ClientRun.waitFor("the list to have the focus", next::isFocusOwner);
        ClientRun.edt(client.control(6, 12)::requestFocusInWindow);
        assertEquals("EVENT handle=2 error=2", engine.expect("EVENT"));
    }
}
