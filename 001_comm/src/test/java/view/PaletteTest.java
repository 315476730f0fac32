/*
 * Drives a client against a scripted engine to check the data palette. Opening it from the menu
 * asks the engine for the applications, and expanding nodes asks for files and then for fields.
 * Dragging a field node onto the display sends an add request with the cell where it was dropped.
 * Each step first asserts the engine's logged request with engine.expect and then waits on the
 * tree model, so the expect calls follow the order in which the client sends. The helpers child,
 * expand and drag run on the event thread through ClientRun.edt and share the palette held in dp.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.Collections;

import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testing.ClientRun;
import testing.EngineRun;

/** The data palette lists applications, files and fields; a field dropped on the display is added. */
class PaletteTest {
    @TempDir
    Path dir;
    DataPalette dp;

    @Test
    void paletteListsAndDropsFields() throws Exception {
        // The script gives two applications, two files of DEM and their fields. The "-" line lists
        // fields with no file; the test later finds them under the Work Fields node.
        EngineRun engine = EngineRun.start(dir, String.join("\n", "init", "features 0x000FFFFF", "attach",
                "apps DEM SYS", "files DEM CUSTOMER:1 SCRATCH:2", "fields DEM CUSTOMER NAME:9:Name|SINCE:11:Since",
                "fields DEM - TODAY:11:Today", "text 2 2 Painting", "show SHOW+WAIT+PAINT 2 2", ""));
        ClientRun client = ClientRun.start(engine.clientArgs(dir));
        client.waitText(2, 2, "Painting");
        ClientRun.edt(() -> {                                       // Tools, Data Palette
            JMenuBar bar = client.view.getJMenuBar();
            ((JMenuItem) bar.getMenu(bar.getMenuCount() - 2).getMenuComponent(0)).doClick();
            return null;
        });
        assertEquals("APPLIST -> 2", engine.expect("APPLIST"));
        dp = client.view.palette;
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) dp.jt.getModel().getRoot();
        // The node count is polled until the reply has filled the tree, rather than read once.
        ClientRun.waitFor("the applications", () -> root.getChildCount() == 2);
        DefaultMutableTreeNode dem = child(root, "DEM");
        expand(dem, true);
        assertEquals("FILELIST ap=DEM -> 2", engine.expect("FILELIST"));
        // DEM ends with three children: CUSTOMER, SCRATCH and the Work Fields node.
        ClientRun.waitFor("the files after the work fields", () -> dem.getChildCount() == 3);
        DefaultMutableTreeNode customer = child(dem, "CUSTOMER"), work = child(dem, "Work Fields");
        ClientRun.edt(() -> {                                       // the second before the first's reply
            dp.jt.expandPath(new TreePath(customer.getPath()));
            dp.jt.expandPath(new TreePath(work.getPath()));
            return null;
        });
        // The replies are checked in the order they were sent. CUSTOMER must show NAME first
        // before the work fields are looked at, so each reply is seen to land under the node that
        // asked for it.
        assertEquals("FIELDLIST ap=DEM file=CUSTOMER -> 2", engine.expect("FIELDLIST"));
        ClientRun.waitFor("the fields for loading...", () -> customer.getChildCount() == 2
                && customer.getFirstChild().toString().equals("NAME"));
        assertEquals("FIELDLIST ap=DEM file= -> 1", engine.expect("FIELDLIST"));
        ClientRun.waitFor("the work field", () -> work.getChildCount() == 1
                && work.getFirstChild().toString().equals("TODAY"));
        expand(dem, false);                                         // opened again, a node asks nothing
        expand(dem, true);
        // SYS has no files, so its FILELIST answers 0. Reading it as the next FILELIST also shows
        // that reopening DEM sent nothing in between.
        expand(child(root, "SYS"), true);
        assertEquals("FILELIST ap=SYS -> 0", engine.expect("FILELIST"));

        Display d = client.view.display;
        Point cell = ClientRun.edt(() -> {                          // cell 5,20 on the screen
            Point p = d.getLocationOnScreen();
            // Column 20 lies 19 cell widths from the left edge and row 5 lies 4 cell heights down;
            // the +2 keeps the point inside the cell, off its border.
            return new Point(p.x + 19 * d.charWidth() + 2, p.y + 4 * d.charHeight() + 2);
        });
        DefaultMutableTreeNode name = (DefaultMutableTreeNode) customer.getFirstChild();
        drag(customer, true, cell);                                 // not a field
        drag(name, false, cell);                                    // a click, no drag
        drag(name, true, ClientRun.edt(dp.jt::getLocationOnScreen)); // dropped off the display
        // The three drags above must send nothing, or the first ADDITEM read here would be one of
        // theirs.
        drag(name, true, cell);
        assertEquals("ADDITEM ap=DEM fld=NAME row=5 col=20", engine.expect("ADDITEM"));
        drag((DefaultMutableTreeNode) work.getFirstChild(), true, cell);
        assertEquals("ADDITEM ap=DEM fld=TODAY row=5 col=20", engine.expect("ADDITEM"));
    }

    /**
     * Finds the first child whose trimmed text equals the given text; get() throws when none
     * matches, which fails the test.
     */
    static DefaultMutableTreeNode child(DefaultMutableTreeNode n, String text) throws Exception {
        return ClientRun.edt(() -> (DefaultMutableTreeNode) Collections.list(n.children()).stream()
                .filter(c -> c.toString().trim().equals(text)).findFirst().get());
    }

    /**
     * Expanding a node is what makes the palette send its list requests, as the asserts after each
     * call show.
     */
    void expand(DefaultMutableTreeNode n, boolean open) throws Exception {
        ClientRun.edt(() -> {
            if (open) dp.jt.expandPath(new TreePath(n.getPath()));
            else dp.jt.collapsePath(new TreePath(n.getPath()));
            return null;
        });
    }

    /** Press on the node's row, drag (or not), release at a point on the screen. */
    void drag(DefaultMutableTreeNode n, boolean move, Point to) throws Exception {
        ClientRun.edt(() -> {
            Component t = dp.jt;
            // These are the bounds of the node's row in tree coordinates. getPathBounds is null
            // when the row is not viewable, so the node's parent must already be expanded.
            Rectangle r = dp.jt.getPathBounds(new TreePath(n.getPath()));
            Point s = t.getLocationOnScreen();
            // The press goes 5 pixels into the row, halfway down it, with button 1 held.
            int x = r.x + 5, y = r.y + r.height / 2, b = MouseEvent.BUTTON1_DOWN_MASK;
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, 0, b, x, y, s.x + x, s.y + y, 1, false, 1));
            if (move)
                t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_DRAGGED, 0, b, x, y + 9, s.x + x, s.y + y + 9, 0, false, 0));
            // The release is still sent to the tree, but at the target point: subtracting the
            // tree's screen origin puts it in tree coordinates, and the screen point is passed too
            // because the drop may land on another component.
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_RELEASED, 0, 0, to.x - s.x, to.y - s.y, to.x, to.y, 1, false, 1));
            return null;
        });
    }
}
