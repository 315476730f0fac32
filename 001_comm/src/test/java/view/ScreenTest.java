/*
 * Starts a client with a 20 by 60 screen against engine scripts of text, attribute and box
 * commands. It paints the display into an image on the event thread and checks pixel colours cell
 * by cell against the view's colour fields. start, paint, at and cellHas share the client, the
 * image and the cell size, so paint must run after the screen has been waited for and before any
 * colour check. The last test starts the client as a separate process at protocol version 2 and
 * checks only the engine's log.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testing.ClientRun;
import testing.EngineRun;

/** Screen text, attributes, boxes with titles, the alarm and the cursor, as painted. */
class ScreenTest {
    @TempDir
    Path dir;
    private ClientRun client;
    private BufferedImage img;
    private int cw, ch;

    /**
     * Every script starts with the same setup lines and ends with a newline after its last
     * command.
     */
    private void start(String... script) throws Exception {
        EngineRun engine = EngineRun.start(dir, "init\nfeatures 0x000FFFFF\nattach\nclear\n"
                + String.join("\n", script) + "\n");
        List<String> args = engine.clientArgs(dir);
        // clientArgs must return a mutable list for addAll to work.
        args.addAll(List.of("-rows=20", "-cols=60"));
        client = ClientRun.start(args);
    }

    /** Paints the Display into an image, as the window paints it. */
    private void paint() throws Exception {
        // paint records the cell size along with the image, because at converts cells to pixels
        // with it.
        img = ClientRun.edt(() -> {
            Display d = client.view.display;
            cw = d.charWidth();
            ch = d.charHeight();
            BufferedImage i = new BufferedImage(d.getWidth(), d.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = i.createGraphics();
            d.paint(g);
            g.dispose();
            return i;
        });
    }

    /** The colour of a pixel at an offset into a 1-based cell. */
    private Color at(int row, int col, int dx, int dy) {
        // Cells are 1-based: with 8 by 16 pixel cells, row 3, col 3 starts at x 16, y 32, and dx
        // and dy move within the cell.
        return new Color(img.getRGB((col - 1) * cw + dx, (row - 1) * ch + dy));
    }

    /** Whether any pixel of the 1-based cell has this colour. */
    private boolean cellHas(int row, int col, Color c) {
        // Scans every pixel of the cell, since a glyph's colour shows on only some of them.
        for (int y = 0; y < ch; y++)
            for (int x = 0; x < cw; x++)
                if (at(row, col, x, y).equals(c)) return true;
        return false;
    }

    @Test
    void screenShowsTextAttributesBoxAndCursor() throws Exception {
        // Each attr and xattr covers a run of cells: "attr 4 3 8 0x2" marks eight cells from row
        // 4, col 3, three more than the text "under".
        start("text 2 3 Plain", "text 3 3 Bold", "attr 3 3 4 0x1", "text 4 3 under", "attr 4 3 8 0x2",
                "text 5 3 rever", "attr 5 3 5 0x4", "attr 6 3 5 0x100", "text 7 3 color",
                "xattr 7 3 5 0x1b", "box 9 2 5 30 Orders", "text 11 4 inbox", "box 15 2 3 20",
                "show SHOW+ALARM+WAIT 12 10");
        client.waitInput();
        assertEquals("inbox", client.doc.lookupScreenText(11, 4, 5));
        paint();
        CharView v = client.view;
        assertEquals(v.colorStdBg, at(2, 3, 0, 0));
        assertTrue(cellHas(2, 3, v.colorStdFg) && !cellHas(2, 3, v.colorBoldFg));
        assertTrue(cellHas(3, 3, v.colorBoldFg));
        // Column 9 is past the five letters but inside the eight marked cells, so the underline is
        // drawn there; column 11 is outside the run.
        assertTrue(cellHas(4, 9, v.colorStdFg), "underlined blank");
        assertFalse(cellHas(4, 11, v.colorStdFg), "plain blank");
        assertEquals(v.colorStdFg, at(5, 3, 0, 0), "reverse");
        assertTrue(cellHas(5, 3, v.colorStdBg), "reverse text");
        assertEquals(v.colorEditBg, at(6, 3, 0, 0));
        assertEquals(Color.blue, at(7, 3, 0, 0));
        assertTrue(cellHas(7, 3, Color.white) && !cellHas(7, 3, v.colorStdFg));
        assertEquals(v.colorFrameFg, at(9, 2, 0, 0), "box frame");
        assertEquals(v.colorFrameBg, at(9, 2, 4, 4), "title band");
        assertTrue(cellHas(9, 4, v.colorFrameFg), "title text");
        assertEquals(v.colorWindowBg, at(11, 20, 0, 0), "inside the box");
        assertEquals(v.colorWindowBg, at(15, 2, 4, 4), "no title, no band");
        assertEquals(v.colorStdBg, at(11, 40, 0, 0), "outside the box");
        // The cursor is checked three pixels above the bottom of the cell at 12,10 from the show
        // line; the cell to its right has none.
        assertEquals(v.colorStdFg, at(12, 10, 0, ch - 3), "cursor");
        assertEquals(v.colorWindowBg, at(12, 11, 0, ch - 3));
    }

    /** 0 cells and -1 attributes leave what the last screen had; low and high words apart. */
    @Test
    void updateKeepsUnchangedCellsAndAttributeWords() throws Exception {
        // The second show follows the first, so the cells its commands don't touch must keep their
        // text and attributes.
        start("text 2 3 Plain", "attr 2 3 5 0x1", "text 3 3 color", "xattr 3 3 5 0x1b", "show SHOW 1 1",
                "text 2 10 more", "attr 3 3 1 0x4", "xattr 2 4 1 0x10", "show SHOW+WAIT 5 5");
        client.waitInput();
        // Row 2 from column 3 reads "Plain", then two blank cells at columns 8 and 9, then "more"
        // from column 10: 11 cells in all.
        assertEquals("Plain  more", client.doc.lookupScreenText(2, 3, 11));
        paint();
        CharView v = client.view;
        assertTrue(cellHas(2, 3, v.colorBoldFg), "bold kept");
        // Cell 2,4 keeps its bold from attr and gets its colour from the later xattr, so the two
        // are stored apart.
        assertEquals(Color.blue, at(2, 4, 0, 0), "colour over bold");
        assertEquals(Color.blue, at(3, 4, 0, 0), "colour kept");
        // attr 3 3 1 0x4 reverses one cell of the white-on-blue run, giving a white background
        // there, while 3,4 keeps the colour set earlier.
        assertEquals(Color.white, at(3, 3, 0, 0), "reverse of white on blue");
        assertEquals(v.colorStdFg, at(5, 5, 0, ch - 3), "cursor moved");
        // The old cursor cell at 1,1 no longer shows it.
        assertEquals(v.colorStdBg, at(1, 1, 0, ch - 3));
    }

    /** Protocol version 2: the low attribute words come as shorts; the stream stays in step. */
    @Test
    void version2AttributesComeAsShorts() throws Exception {
        // There is no features line this time. The script ends with ping and logout, so the client
        // must exit within the wait below.
        EngineRun engine = EngineRun.start(dir, "init\nattach\ntext 2 2 Hi\nattr 2 2 2 0x4\nxattr 2 2 2 0x1b\n"
                + "show SHOW 2 2\nping\nlogout\n");
        List<String> args = engine.clientArgs(dir);
        args.add("-version=2");
        Process p = ClientRun.process(dir, args);
        try {
            assertEquals("INIT reply=3 version=2", engine.expect("INIT"));
            // A correct PING reply after the attribute data shows the client read exactly the
            // bytes that were sent.
            assertEquals("PING code=0 success=0", engine.expect("PING"));
            assertTrue(p.waitFor(20, TimeUnit.SECONDS));
        } finally {
            // destroy runs even when an assert fails, so no client process outlives the test.
            p.destroy();
        }
    }
}
