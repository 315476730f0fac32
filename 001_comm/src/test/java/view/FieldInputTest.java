/*
 * Runs the client against a scripted engine and checks how typed input, field attributes, key
 * maps, engine menus and buttons come back in the engine's replies. Each test calls start() first,
 * which sets the shared engine and client fields. The static helpers key, type and enter dispatch
 * synthetic key events to a control. shown() reads what a control displays so it can be compared
 * with the screen text placed under it.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testing.ClientRun;
import testing.EngineRun;

/** Fields and input; engine menus and buttons. */
class FieldInputTest {
    @TempDir
    Path dir;
    EngineRun engine;
    ClientRun client;

    void start(String features, String... script) throws Exception {
        // Every script is framed by init, the feature mask, attach and clear and given a final
        // line break, so callers pass only the screen lines.
        engine = EngineRun.start(dir, "init\nfeatures " + features + "\nattach\nclear\n"
                + String.join("\n", script) + "\n");
        List<String> args = engine.clientArgs(dir);
        // The client screen is set to 24 rows by 60 columns.
        args.addAll(List.of("-rows=24", "-cols=60"));
        client = ClientRun.start(args);
        client.waitInput();
    }

    /**
     * Builds the event with the current time and the given id, modifiers, key code and character,
     * and sends it straight to that component whatever has focus.
     */
    static void key(Component c, int id, int code, int mods, char ch) throws Exception {
        ClientRun.edt(() -> {
            c.dispatchEvent(new KeyEvent(c, id, System.currentTimeMillis(), mods, code, ch));
            return null;
        });
    }

    static void type(Component c, String text) throws Exception {
        // Only KEY_TYPED events are sent, one per character, with no key code.
        for (char ch : text.toCharArray())
            key(c, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, 0, ch);
    }

    static void enter(Component c) throws Exception {
        // Only the release of Enter is sent, and the tests rely on that alone to end input.
        key(c, KeyEvent.KEY_RELEASED, KeyEvent.VK_ENTER, 0, '\n');
    }

    /** What a control shows: its document's text where getAppxText gives something else; a table's cells. */
    static String shown(Component c) throws Exception {
        if (c instanceof AppxTable) {
            JTable t = ((AppxTable) c).table;
            // Cells of a row are joined by '|' and rows by ' / ', so a row with an empty second
            // cell reads 'x|' and an empty row of two cells reads '|'.
            return IntStream.range(0, t.getRowCount()).mapToObj(r -> IntStream.range(0, t.getColumnCount())
                    .mapToObj(col -> (String) t.getValueAt(r, col)).collect(Collectors.joining("|")))
                    .collect(Collectors.joining(" / "));
        }
        if (!(c instanceof AppxFormatField || c instanceof AppxHtmlArea))
            return ((AppxControl) c).getAppxText();
        // Format fields and HTML areas are read, trimmed, from the text document of the component
        // inside any scroll pane.
        javax.swing.text.Document d = ((JTextComponent) inner(c)).getDocument();
        return d.getText(0, d.getLength()).trim();
    }

    static Component inner(Component c) {
        // Unwraps a scroll pane to the view it holds; any other component is returned as it is.
        return c instanceof JScrollPane ? ((JScrollPane) c).getViewport().getView() : c;
    }

    @Test
    void typedTextAndEnterGoBackInTheReply() throws Exception {
        start("0x000FFFFF", "text 2 2 Name:", "field 2 10 1 20 A 0 DEM NAME", "show SHOW+WAIT 2 10");
        Component field = client.control(2, 10);
        type(field, "Hello");
        enter(field);
        // The reply carries option 304, the cursor at 2,10, check=1 and the single changed field
        // with its typed text.
        assertEquals("SHOW option=304 cursor=2,10 check=1 changed: 2,10 \"Hello\"", engine.expect("SHOW"));
    }

    @Test
    void eachWidgetShowsTheTextUnderIt() throws Exception {
        // Each field sits on the screen text written under it, and its type, attribute and
        // trailing arguments pick the widget built for it.
        start("0x000BFFFF", "tokens 7 North|South|East|West",
                "text 2 10 alpha", "field 2 10 1 10 A 0 DEM W0",
                "text 3 10 secret", "field 3 10 1 10 A 4 DEM PW",
                "text 4 10 Y", "field 4 10 1 1 L 0 DEM CB",
                "text 5 10 line one", "text 6 10 line two", "field 5 10 2 10 A 16 DEM LONG",
                "text 8 10 area", "field 8 10 1 10 A 0 DEM W1 1",
                "text 9 10 html", "field 9 10 1 10 A 0 DEM W2 2",
                "text 10 10 42", "field 10 10 1 10 N 0 DEM W3 3 310",
                "text 11 10 1234", "field 11 10 1 10 A 0 DEM W4 4 ##-##",
                "text 12 10 FF0000", "field 12 10 1 10 A 0 DEM W5 5",
                "text 13 10 South", "field 13 10 1 10 A 0 DEM W6 6 7,DEM,01,REGIONS,1",
                "text 14 10 ab   cdefgh", "text 15 10 x", "field 14 10 3 20 A 0 DEM W7 7 0,5,20",
                "text 18 10 under", "field 18 10 1 10 A 0 DEM W8 8 Label text",
                "text 19 10 /tmp/x", "field 19 10 1 10 A 0 DEM W9 9",
                "text 20 10 01/31/2024", "field 20 10 1 10 D 8 DEM DT", "field 21 10 1 10 A 8 DEM SC",
                "field 22 10 1 10 A 16 DEM LD",
                "show SHOW+WAIT 2 10");
        // Each entry holds a row, the widget class expected there and what it must show; the
        // three-row table at row 14 turns 'ab   cdefgh', 'x' and an empty row into 'ab|cdefgh / x|
        // / |'.
        Object[][] want = {{2, AppxField.class, "alpha"}, {3, AppxPassword.class, "secret"},
                {4, AppxCheckBox.class, "Y"}, {5, AppxTextArea.class, "line one  line two"},
                {8, AppxTextArea.class, "area"}, {9, AppxHtmlArea.class, "html"}, {10, AppxSlider.class, "42"},
                {11, AppxFormatField.class, "12-34"}, {12, AppxColorBox.class, "FF0000"},
                {13, AppxComboBox.class, "South"}, {14, AppxTable.class, "ab|cdefgh / x| / |"},
                {18, AppxLabel.class, "Label text"}, {19, AppxField.class, "/tmp/x"},
                {20, AppxField.class, "01/31/2024"}};
        for (Object[] w : want) {
            Component c = client.control((Integer) w[0], 10);
            assertEquals(w[1], c.getClass(), "row " + w[0]);
            assertEquals(w[2], ClientRun.edt(() -> shown(c)), "row " + w[0]);
        }
        Component area = client.control(8, 10), text = inner(area);  // enabled again: its own background
        Color bg = ClientRun.edt(text::getBackground);
        ClientRun.edt(() -> { area.setEnabled(false); area.setEnabled(true); return null; });
        assertEquals(bg, ClientRun.edt(text::getBackground));
        // Each entry holds a field row and the action command expected of the button beside it; a
        // one-element list also proves no second button is there.
        int[][] sides = {{12, 30001}, {19, 30002}, {20, 30000}, {21, 257}};
        for (int[] w : sides) {
            Component field = client.control(w[0], 10);
            assertEquals(List.of("" + w[1]), ClientRun.edt(() -> client.view.display.getControls().stream()
                    .filter(b -> b instanceof AppxButton && ((AppxButton) b).getField() == field)
                    .map(b -> ((AppxButton) b).getActionCommand()).toList()), "beside row " + w[0]);
        }
        Component longData = client.control(22, 10);  // the engine takes no long data: cells
        type(longData, "data");
        enter(longData);
        assertTrue(engine.expect("SHOW option=304").endsWith(" changed: 22,10 \"data\""));
    }

    /** Upper case and length limits, protection, yes/no letters, long data and set field. */
    @Test
    void fieldRulesShapeTheReply() throws Exception {
        // The set lines come between a SHOW without WAIT and the final SHOW+WAIT; set 9 30 has no
        // field there, so it lands in the screen text.
        start("0x000FFFFF", "lang DEU j n J N", "field 2 10 1 5 A 1 DEM UP", "text 3 10 prot",
                "field 3 10 1 5 A 2 DEM PROT", "text 4 10 J", "field 4 10 1 1 L 0 DEM CB",
                "field 5 10 2 20 A 16 DEM LONG", "field 7 10 1 10 A 0 DEM SET", "show SHOW 2 10",
                "set 7 10 given", "set 9 30 cells", "show SHOW+WAIT 2 10");
        AppxControl given = (AppxControl) client.control(7, 10);
        assertEquals("given", ClientRun.edt(given::getAppxText));
        assertEquals("cells", client.doc.lookupScreenText(9, 30, 5));
        AppxCheckBox box = (AppxCheckBox) client.control(4, 10);
        // The check box starts true because its screen text is J, and typing n turns it false.
        assertEquals(AppxCheckBox.STATE_TRUE, box.getAppxState());
        type(box, "n");
        assertEquals(AppxCheckBox.STATE_FALSE, box.getAppxState());
        // Typed into the protected field; the reply below shows no change for row 3.
        type(client.control(3, 10), "x");
        type(inner(client.control(5, 10)), "long text");
        Component up = client.control(2, 10);
        // Seven letters go into a five-long upper-case field, and the reply holds only ABCDE.
        type(up, "abcdefg");
        enter(up);
        // The check box goes back as N although n was typed.
        assertTrue(engine.expect("SHOW option=304").endsWith(" changed: 2,10 \"ABCDE\" 4,10 \"N\""));
        // The long field's text comes in a separate LONGDATA message, not among the changed
        // fields.
        assertEquals("LONGDATA count=1: 5,10 \"long text\"", engine.expect("LONGDATA"));
    }

    /** A check box takes a template's options but keeps its value; a protected format field gets its colour back. */
    @Test
    void optionsAndProtectionKeepTheValueAndColour() throws Exception {
        start("0x000FFFFF", "text 2 10 Y", "field 2 10 1 1 L 0 DEM CB", "field 3 10 1 1 L 0 DEM NB",
                "field 4 10 1 10 A 0 DEM F1 4 ##-##", "field 5 10 1 10 A 2 DEM F2 4 ##-##", "show SHOW+WAIT 2 10");
        AppxCheckBox box = (AppxCheckBox) client.control(2, 10);
        AppxCheckBox template = (AppxCheckBox) client.control(3, 10);
        // Takes the options of an unchecked box with no screen text; the value must stay true and
        // the box untouched.
        ClientRun.edt(() -> { box.updateOptions(template); return null; });
        assertEquals(AppxCheckBox.STATE_TRUE, box.getAppxState());
        assertEquals(false, box.isTouched());
        Component open = client.control(4, 10), shut = client.control(5, 10);
        ClientRun.edt(() -> { shut.setEnabled(false); shut.setEnabled(true); return null; });
        // After disabling and enabling, the protected format field must have the same background
        // as the unprotected one.
        assertEquals(open.getBackground(), shut.getBackground());
    }

    /** Mapped keys by their modifiers, the lowest keymap id first; typeahead waits for the engine. */
    @Test
    void mappedKeysAndTypeahead() throws Exception {
        // Keymap 2 maps F5 to 305 and Shift+F5 to 306, and keymap 1 maps Shift+F5 to 309. The
        // engine sleeps after the first reply, so the next key arrives while it is busy.
        start("0x000FFFFF", "keymap 2 VK_F5 0 305 VK_F5 1 306", "keymap 1 VK_F5 1 309",
                "field 2 10 1 20 A 0 DEM NAME", "show SHOW+WAIT 2 10", "sleep 1500", "show SHOW+WAIT 2 10",
                "text 2 2 Third", "show SHOW+WAIT 1 1");
        Component field = client.control(2, 10);
        fKey(field, InputEvent.SHIFT_DOWN_MASK);
        // Both keymaps map Shift+F5; the lower id 1 wins, giving 309 rather than 306.
        assertTrue(engine.expect("SHOW").startsWith("SHOW option=309 "));
        fKey(field, 0);                        // the engine is busy: kept as typeahead
        // The option stays at the previous 309 until the engine asks for input again.
        assertEquals(309, client.doc.display.option);
        // F5 with no modifier is mapped only by keymap 2, to 305.
        assertTrue(engine.expect("SHOW").startsWith("SHOW option=305 "));
        client.waitText(2, 2, "Third");           // no fields: the AppxFocus takes the keys
        client.waitInput();
        Component focus = ClientRun.edt(() -> List.of(client.view.display.getComponents()).stream()
                .filter(c -> c instanceof AppxFocus && c.isFocusable()).findFirst().get());
        enter(focus);
        assertTrue(engine.expect("SHOW").startsWith("SHOW option=304 "));
    }

    static void fKey(Component c, int mods) throws Exception {
        // Pressed, then released, with the same modifiers and no character.
        key(c, KeyEvent.KEY_PRESSED, KeyEvent.VK_F5, mods, KeyEvent.CHAR_UNDEFINED);
        key(c, KeyEvent.KEY_RELEASED, KeyEvent.VK_F5, mods, KeyEvent.CHAR_UNDEFINED);
    }

    /** Engine menus and buttons send their option; the reply clears the menus. */
    @Test
    void menusAndButtonsSendTheirOption() throws Exception {
        // OK sends 401, and Note (499) is the button expected to send nothing. The menu holds New
        // (402), a separator and Delete (403), and the second screen adds only button 404.
        start("0x000FFFFF", "field 2 10 1 20 A 0 DEM NAME", "button 5 4 1 10 401 1 - OK",
                "button 5 16 1 10 499 2 - Note", "menu 3 0 1 C Customer|", "item N New|402", "item - -|",
                "item D Delete|403", "show SHOW+WAIT 2 10", "text 2 2 Second", "button 6 4 1 10 404 1 - Next",
                "show SHOW+WAIT 2 10");
        JMenuBar bar = client.view.getJMenuBar();
        Callable<List<String>> menus = () -> IntStream.range(0, bar.getMenuCount())
                .mapToObj(i -> bar.getMenu(i).getText()).toList();
        // Engine menus come before the client's own Tools and Help.
        assertEquals(List.of("Customer", "Tools", "Help"), ClientRun.edt(menus));
        JMenu customer = bar.getMenu(0);
        // getItem returns null for a separator, which is shown as '-'.
        assertEquals(List.of("New", "-", "Delete"), ClientRun.edt(() -> IntStream.range(0, customer.getItemCount())
                .mapToObj(i -> customer.getItem(i) == null ? "-" : customer.getItem(i).getText()).toList()));
        assertEquals("OK", ((MenuButton) client.control(5, 4)).getText());
        MenuButton note = (MenuButton) client.control(5, 16);
        ClientRun.edt(() -> { note.doClick(); return null; });
        assertEquals(0, client.doc.display.option, "a label sends nothing");
        type(client.control(2, 10), "abc");
        // The menu item sends its option together with the text typed so far.
        ClientRun.edt(() -> { customer.getItem(0).doClick(); return null; });
        assertEquals("SHOW option=402 cursor=2,10 check=1 changed: 2,10 \"abc\"", engine.expect("SHOW"));
        // The reply removes the engine menu at once, and the next screen, which defines none, does
        // not bring it back.
        assertEquals(List.of("Tools", "Help"), ClientRun.edt(menus));
        client.waitInput();
        assertEquals(List.of("Tools", "Help"), ClientRun.edt(menus));
        assertNull(ClientRun.edt(() -> client.doc.findControl(4, 3)), "the old button is gone");
        MenuButton next = (MenuButton) client.control(6, 4);
        ClientRun.edt(() -> { // pressed, dragged off and released outside: neither left pressed nor sent
            next.dispatchEvent(new MouseEvent(next, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, 1));
            next.dispatchEvent(new MouseEvent(next, MouseEvent.MOUSE_EXITED, 0, InputEvent.BUTTON1_DOWN_MASK, -5, -5, 0, false));
            next.dispatchEvent(new MouseEvent(next, MouseEvent.MOUSE_RELEASED, 0, 0, -5, -5, 1, false, 1));
            return null;
        });
        assertFalse(ClientRun.edt(next.getModel()::isPressed));
        assertEquals(0, client.doc.display.option);
        ClientRun.edt(() -> { next.doClick(); return null; });
        // A plain click afterwards still sends 404.
        assertTrue(engine.expect("SHOW").startsWith("SHOW option=404 "));
    }
}
