/*
 * Writes two PNG images, has the engine offer them as resources, and checks that labels and a
 * button built with those resource names show the images. The engine lines show that each name is
 * requested once, that a name with no file gives no icon, and that plain text stays a caption.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.swing.Icon;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testing.ClientRun;
import testing.EngineRun;

/** Images named by resource on labels and buttons, fetched from the engine into the resource cache. */
class ImageResourceTest {
    @TempDir
    Path dir;

    @Test
    void imagesComeFromTheResourceCache() throws Exception {
        // The sizes 7x5 and 9x3 differ, so each icon can be told apart by its dimensions.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("a.png").toFile());
        ImageIO.write(new BufferedImage(9, 3, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("b.png").toFile());
        // Names a and b have files; the name none has no resource line, so the engine answers none
        // for it.
        String a = "DEM.01.IMAGES.1|0.5.2", b = "DEM.01.IMAGES.1|0.6.2", none = "DEM.01.IMAGES.1|0.7.2";
        EngineRun engine = EngineRun.start(dir, String.join("\n", "init", "features 0x000FFFFF", "attach",
                "resource " + a + " a.png", "resource " + b + " b.png",
                "field 2 2 3 10 A 0 DEM LOGO 8 " + a, "field 2 20 3 10 A 0 DEM MISSING 8 " + none,
                "field 6 2 1 10 A 0 DEM CAPTION 8 Hello", "field 6 20 2 10 A 0 DEM SAME 8 " + b,
                "button 9 2 2 12 304 1 " + b + " Pic", "show SHOW+WAIT 9 2", ""));
        ClientRun client = ClientRun.start(engine.clientArgs(dir));
        // Requests come in field order: a first with its byte count, then the missing one, then b.
        assertEquals("RESOURCE " + a + " -> a.png (" + Files.size(dir.resolve("a.png")) + " bytes)", engine.expect("RESOURCE"));
        assertEquals("RESOURCE " + none + " -> none", engine.expect("RESOURCE"));
        // b is used by a label and by the button, yet the count below allows only one request for
        // it.
        engine.expect("RESOURCE " + b + " -> b.png");
        AppxLabel logo = (AppxLabel) client.control(2, 2), missing = (AppxLabel) client.control(2, 20);
        AppxLabel caption = (AppxLabel) client.control(6, 2), same = (AppxLabel) client.control(6, 20);
        MenuButton pic = (MenuButton) client.control(9, 2);
        // The button's icon is waited for before any icon is read.
        ClientRun.waitFor("the button's image", () -> pic.getIcon() != null);
        List<Object> seen = ClientRun.edt(() -> List.of(size(logo.getIcon()), size(pic.getIcon()),
                size(same.getIcon()), caption.getText()));
        assertEquals(List.of("7x5", "9x3", "9x3", "Hello"), seen);
        assertNull(ClientRun.edt(missing::getIcon));
        // one request per image and session; the bytes were written under the cache dir
        assertEquals(3, new ArrayList<>(engine.lines).stream().filter(l -> l.startsWith("RESOURCE")).count());
        // The cache lies under dir, by host and then resources; the listed file must hold b.png's
        // bytes.
        try (Stream<Path> files = Files.list(dir.resolve(".appx/cache/127.0.0.1/resources"))) {
            Path f = files.findFirst().orElseThrow();
            assertArrayEquals(Files.readAllBytes(dir.resolve("b.png")), Files.readAllBytes(f));
        }
    }

    private static String size(Icon i) {
        return i == null ? "none" : i.getIconWidth() + "x" + i.getIconHeight();
    }
}
