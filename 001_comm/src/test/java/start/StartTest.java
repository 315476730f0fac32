/*
 * Starts the client in this JVM with command-line options and checks them against the engine's
 * LOGIN and ATTACH lines, the window title, the menus and bars, the fonts and the colours. Colours
 * are checked by painting the display into an off-screen image and sampling pixels at
 * character-cell positions. The second test shows a splash image until the engine's first screen
 * arrives after a delay, then expects tile images behind the grid and inside boxes, with the menu
 * bar and toolbar hidden. The shared look is reset after all tests.
 */
package start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testing.ClientRun.edt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testing.ClientRun;
import testing.EngineRun;
import view.CharView;
import view.Display;
import view.JStatusBar;

/** The client started from the command line, with the options Appx.main parses. */
class StartTest {
    @TempDir
    Path dir;

    /** The look is kept in a static of AppxMain; later starts without -look must not inherit ours. */
    @AfterAll
    static void defaultLook() {
        // "windows" is set back so that later starts in this JVM begin from that look.
        Appx.mainAppx.setLook("windows");
    }

    @Test
    void commandLineOptionsReachTheLoginTheWindowAndItsColours() throws Exception {
        // Row 3 gets attribute 0x1 and row 4 attribute 0x100 over four cells; the checks below
        // expect bold and edit colours there. The box starts at row 6, is 4 rows tall and 20
        // columns wide, and has a title.
        EngineRun engine = EngineRun.start(dir, String.join("\n", "init", "features 0x000FFFFF", "attach",
                "pid 4711", "text 2 2 Hi", "text 3 2 Bo", "attr 3 2 2 0x1", "attr 4 2 4 0x100", "box 6 2 4 20 Title",
                "menu 3 0 1 C Customer|", "item N New|401", "button 11 2 1 8 304 1 - OK",
                "show SHOW+WAIT 12 50", ""));
        List<String> args = engine.clientArgs(dir);
        // The options follow clientArgs, so -rows=12 and -cols=50 come after its 21x80, and ATTACH
        // expects 12x50. The colours use several notations: a name, #RRGGBB, bare hex, a 0x
        // prefix, and for -appletBg the decimal string of 0xFFAFAF.
        args.addAll(List.of("-rows=12", "-cols=50", "-title=$(PathName) $(user)@$(HOST):$(port) #$(pid)",
                "-pathname=/opt/appx", "-application=DEM", "-database=DB1", "-ptype=RPT", "-process=MENU",
                "-browser=netscape", "-look=web", "-font=prop", "-fg=blue", "-bg=#102030", "-boldFg=ff0000",
                "-editBg=yellow", "-frameFg=0x010203", "-frameBg=green", "-windowBg=white", "-buttonFg=red",
                "-buttonBg=cyan", "-appletBg=" + 0xFFAFAF));
        ClientRun c = ClientRun.start(args);
        assertEquals("LOGIN user=demo ap=DEM db=DB1 type=RPT process=MENU vers=4 remap=0 -> accepted",
                engine.expect("LOGIN"));
        assertEquals("ATTACH rows=12 cols=50 min=12x50 max=12x50", engine.expect("ATTACH"));
        ClientRun.waitFor("the title", () -> c.view.getTitle().equals(
                "/opt/appx demo@127.0.0.1:" + engine.port + " #4711"));
        // -browser=netscape gives browserID 1; the second test, which has no -browser, expects 0.
        assertEquals(1, CharView.browserID);
        Component ok = c.control(11, 2);
        c.waitText(3, 2, "Bo");
        edt(() -> {
            Display d = c.view.display;
            // -font=prop gives the SansSerif family; the second test's -font=fixed gives
            // Monospaced.
            assertEquals(Font.SANS_SERIF, d.getStdFont().getFamily());
            // The preferred size is the grid size in character cells, for example 50 columns times
            // charWidth.
            assertEquals(50 * d.charWidth(), d.getPreferredSize().width);
            assertEquals(12 * d.charHeight(), d.getPreferredSize().height);
            // The engine's Customer menu comes before the client's own Tools and Help menus.
            assertEquals(List.of("Customer", "Tools", "Help"), menus(c.view.getJMenuBar()));
            Container content = c.view.getContentPane();
            BorderLayout layout = (BorderLayout) content.getLayout();
            assertTrue(layout.getLayoutComponent(BorderLayout.NORTH) instanceof JToolBar);
            assertTrue(layout.getLayoutComponent(BorderLayout.SOUTH) instanceof JStatusBar);
            assertEquals(new Color(0xFFAFAF), content.getBackground());
            assertEquals(new Color(0x102030), d.getBackground());
            // the web look gives the engine's buttons the button colours
            assertEquals(Color.cyan, ok.getBackground());
            assertEquals(Color.red, ok.getForeground());
            BufferedImage img = paint(d);
            int w = d.charWidth(), h = d.charHeight();
            // A 1-based row r and column c start at pixel ((c-1)*w, (r-1)*h). "Hi" at 2,2
            // therefore lies in x w to 3w, y h to 2h, and "Bo" at 3,2 one row lower.
            assertTrue(has(img, new Rectangle(w, h, 2 * w, h), Color.blue), "text in -fg");
            assertTrue(has(img, new Rectangle(w, 2 * h, 2 * w, h), Color.red), "bold text in -boldFg");
            // The edit cells run from column 2 to 5 on row 4, so pixel (2w+1, 3h+1) falls inside
            // them.
            assertEquals(Color.yellow.getRGB(), img.getRGB(2 * w + 1, 3 * h + 1), "edit cells in -editBg");
            assertTrue(has(img, new Rectangle(w, 5 * h, 20 * w, h), Color.green), "box title in -frameBg");
            // The box covers rows 6 to 9, so (w, 7h) lies on its left edge and (10w, 7h+2) inside
            // it. The mask drops the alpha byte from getRGB.
            assertEquals(0x010203, img.getRGB(w, 7 * h) & 0xFFFFFF, "box frame in -frameFg");
            assertEquals(Color.white.getRGB(), img.getRGB(10 * w, 7 * h + 2), "box inside in -windowBg");
            // Column 41, row 3 is outside every text and box, so only the grid background shows
            // there.
            assertEquals(0x102030, img.getRGB(40 * w, 2 * h) & 0xFFFFFF, "grid in -bg");
            return null;
        });
    }

    @Test
    void splashUntilTheFirstScreenThenTilesAndNoBars() throws Exception {
        // The engine waits 3 s before the first screen, so the splash can be seen first.
        EngineRun engine = EngineRun.start(dir, String.join("\n", "init", "attach", "sleep 3000",
                "box 2 2 3 10", "box 6 2 3 10", "text 10 30 X", "show SHOW+WAIT 10 30", ""));
        List<String> args = engine.clientArgs(dir);
        // tile3 is missing, so tile4 is never read
        args.addAll(List.of("-rows=12", "-cols=50", "-look=java", "-font=fixed", "-bg=nocolour",
                "-splash=" + png("splash.png", Color.black, Color.white), "-smode=scale", "-scaling=smooth",
                "-bmode=tile", "-tile1=" + png("t1.png", Color.orange), "-tile2=" + png("t2.png", Color.magenta),
                "-tile4=" + png("t4.png", Color.green), "-hideMenubar", "-hideToolbar"));
        ClientRun c = ClientRun.start(args);
        ClientRun.waitFor("the smoothly scaled splash", () -> {
            BufferedImage img = paint(c.view.display);
            // Smooth scaling blends the black and white halves near the middle, giving a blue
            // value strictly between 40 and 215; 0 or 255 there would fail this check.
            int y = img.getHeight() / 2, mid = img.getRGB(img.getWidth() / 2, y) & 0xFF;
            return img.getRGB(0, y) == Color.black.getRGB() && mid > 40 && mid < 215
                    && img.getRGB(img.getWidth() - 1, y) == Color.white.getRGB();
        });
        Display d = c.view.display;
        int w = d.charWidth(), h = d.charHeight();
        // Once the first screen is shown, the empty cell at column 41, row 4 shows tile1's orange
        // instead of the splash.
        ClientRun.waitFor("the first screen, tile1 behind the grid instead of the splash",
                () -> paint(d).getRGB(40 * w, 3 * h) == Color.orange.getRGB());
        edt(() -> {
            BufferedImage img = paint(d);
            // tile2 fills the inside of both boxes; the pixel sampled is half a row into rows 3
            // and 7, at column 6.
            assertEquals(Color.magenta.getRGB(), img.getRGB(5 * w, 2 * h + h / 2), "tile2 in the first box");
            assertEquals(Color.magenta.getRGB(), img.getRGB(5 * w, 6 * h + h / 2), "tile2 in the second box");
            assertEquals(Font.MONOSPACED, d.getStdFont().getFamily());
            assertEquals(new Color(224, 224, 224), d.getBackground());
            assertNull(c.view.getJMenuBar());
            BorderLayout layout = (BorderLayout) c.view.getContentPane().getLayout();
            // With -hideToolbar the NORTH slot is empty, while the status bar stays in SOUTH.
            assertNull(layout.getLayoutComponent(BorderLayout.NORTH));
            assertTrue(layout.getLayoutComponent(BorderLayout.SOUTH) instanceof JStatusBar);
            // Without -title the title is "APPX - " followed by host and port.
            assertEquals("APPX - 127.0.0.1:" + engine.port, c.view.getTitle());
            return null;
        });
        assertEquals(0, CharView.browserID);
    }

    private static List<String> menus(JMenuBar bar) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < bar.getMenuCount(); i++) names.add(bar.getMenu(i).getText());
        return names;
    }

    private static BufferedImage paint(Component c) {
        // The image takes the component's current size and no alpha.
        BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        c.paint(g);
        g.dispose();
        return img;
    }

    private static boolean has(BufferedImage img, Rectangle r, Color c) {
        // The check passes if any pixel in the rectangle has exactly the colour's RGB value.
        for (int y = r.y; y < r.y + r.height; y++)
            for (int x = r.x; x < r.x + r.width; x++)
                if (img.getRGB(x, y) == c.getRGB()) return true;
        return false;
    }

    /** An image of 8x8 blocks in these colours, side by side. */
    private String png(String name, Color... blocks) throws Exception {
        // Each colour fills a block 8 pixels wide, so n colours make an image 8n by 8.
        BufferedImage img = new BufferedImage(8 * blocks.length, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++)
            for (int y = 0; y < 8; y++) img.setRGB(x, y, blocks[x / 8].getRGB());
        Path file = dir.resolve(name);
        ImageIO.write(img, "png", file.toFile());
        return file.toString();
    }
}
