/*
 * Runs two client sessions against engine scripts that share one cache directory and checks where
 * a token-list combo box gets its items. In the first session the engine is asked for the list
 * with a TOKEN request, and the list is written to a cache file named by the field's signature. In
 * the second session the same signature is filled from that file without a TOKEN request, even
 * though the engine offers other items. A field with a new signature then asks the engine again
 * and rewrites the file's first line.
 */
package doc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testing.ClientRun;
import testing.EngineRun;
import view.AppxComboBox;

/** A token-list field is filled from the engine once, then from the token cache file. */
class TokenCacheTest {
    @TempDir
    Path dir;

    /**
     * FIELD stops at the last part of the signature, so each script appends A1 or A2 to it. The
     * file name "dem01colors" joins DEM, 01 and COLORS in lowercase, and the file's first line
     * holds the whole signature in lowercase plus the item count.
     */
    static final String HEAD = "init\nfeatures 0x000FFFFF\nattach\ntext 4 12 Blue\n",
            FIELD = "field 4 12 1 10 A 0 DEM COLOR 6 7,DEM,01,COLORS,";

    @Test
    void tokenListComesFromEngineThenFromCache() throws Exception {
        EngineRun first = EngineRun.start(dir, HEAD + "tokens 7 Red|Green|Blue\n" + FIELD + "A1\n"
                + "field 5 12 1 10 A 0 DEM BAD 6 7,DEM\n"
                + "show SHOW+WAIT 4 12\n");
        ClientRun one = ClientRun.start(first.clientArgs(dir));
        // Group 7 comes from the script's tokens line, and "-> 3" is the number of items returned
        // for Red, Green and Blue.
        assertEquals("TOKEN group=7 start=0 max=0 -> 3", first.expect("TOKEN"));
        AppxComboBox box = (AppxComboBox) one.control(4, 12);
        // Blue is expected as the selection because the script's text line puts "Blue" at row 4,
        // column 12.
        ClientRun.waitFor("the list", () -> box.getItemCount() == 3 && "Blue".equals(box.getSelectedItem()));
        // Its spec "7,DEM" has only two comma-separated parts, so the box stays empty.
        AppxComboBox bad = (AppxComboBox) one.control(5, 12);                  // a spec of too few parts
        assertEquals(0, (int) ClientRun.edt(bad::getItemCount));
        // The cache lies under the -cache directory, in a folder named after the host.
        Path tokens = dir.resolve(".appx/cache/127.0.0.1/tokens");
        assertEquals(List.of("dem,01,colors,a1,3", "Red", "Green", "Blue"),
                Files.readAllLines(tokens.resolve("dem01colors")));

        // a second session with the same cache: the list comes from the file, the engine is not asked
        EngineRun second = EngineRun.start(dir, HEAD + "tokens 7 Alpha|Beta\n" + FIELD + "A1\n"
                + "button 8 4 1 10 304 1 - OK\nshow SHOW+WAIT 4 12\nclear\n" + FIELD + "A2\nshow SHOW+WAIT 4 12\n");
        ClientRun two = ClientRun.start(second.clientArgs(dir));
        AppxComboBox box2 = (AppxComboBox) two.control(4, 12);
        // Three items and not the engine's two (Alpha, Beta) show that the list was read from the
        // file.
        ClientRun.waitFor("the cached list", () -> box2.getItemCount() == 3 && "Blue".equals(box2.getSelectedItem()));
        JButton ok = (JButton) two.control(8, 4);
        ClientRun.edt(() -> {
            box2.setSelectedItem("Red");
            ok.doClick();
            return null;
        });
        assertTrue(second.expect("SHOW").contains("changed: 4,12 \"Red \""));
        // The lines are copied before streaming because the reader thread may still be adding to
        // them.
        assertTrue(new ArrayList<>(second.lines).stream().noneMatch(l -> l.startsWith("TOKEN")));
        // a new signature loads the list again and rewrites the file
        assertEquals("TOKEN group=7 start=0 max=0 -> 2", second.expect("TOKEN"));
        // findControl takes 0-based positions, so 3,11 is the screen's 4,12. The control there
        // must be a new box, not box2, and it must hold the engine's two items.
        ClientRun.waitFor("the new list", () -> two.doc.findControl(3, 11) != box2 && ((AppxComboBox) two.doc.findControl(3, 11)).getItemCount() == 2);
        assertEquals("dem,01,colors,a2,2", Files.readAllLines(tokens.resolve("dem01colors")).get(0));
    }
}
