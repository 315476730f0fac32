package view;

import comm.IOHandler;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Press and release of a drag from the palette's tree: a press on a field node arms the drag
 * (DataPaletteMouseMotionListener starts it), and releasing it over the client's Display asks the
 * engine to add that field at the cell under the mouse.
 */
public class DataPaletteMouseListener extends MouseAdapter
{
	/**
	 * Client property of the tree holding the field node a press armed, or null.
	 */
	static final String ARMED_FIELD = "view.DataPalette.armedField";

	private final DataPalette dp;

	public DataPaletteMouseListener(DataPalette palette)
	{
		dp = palette;
	}

	/**
	 * The application the field belongs to: its nearest application ancestor.
	 */
	private static String applicationOf(DefaultMutableTreeNode field)
	{
		// Walks up past any inner nodes; with no application ancestor this returns null and the
		// release adds nothing.
		for(TreeNode n = field.getParent(); n instanceof DefaultMutableTreeNode; n = n.getParent())
		{
			Object o = ((DefaultMutableTreeNode)n).getUserObject();
			if(o instanceof DataPalette.AppxNode && ((DataPalette.AppxNode)o).getType() == DataPalette.NODE_APPLICATION)
				return(o.toString().trim());
		}
		return(null);
	}

	public void mousePressed(MouseEvent e)
	{
		DefaultMutableTreeNode field = null;
		TreePath path = dp.jt.getPathForLocation(e.getX(), e.getY());
		if(SwingUtilities.isLeftMouseButton(e) && path != null)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
			Object o = node.getUserObject();
			if(o instanceof DataPalette.AppxNode && ((DataPalette.AppxNode)o).getType() == DataPalette.NODE_FIELD)
				field = node;
		}
		// Every press replaces the armed field, so a press off a field node or with another button
		// disarms an earlier one. Clearing the drag flag means only motion after this press can
		// start a drag.
		dp.jt.putClientProperty(ARMED_FIELD, field);
		dp.dragInProgress = false;
	}

	/**
	 * A drop inside the Display adds the field at the cell under the mouse (1-based on the wire);
	 * anywhere else nothing is added.
	 */
	public void mouseReleased(MouseEvent e)
	{
		// Read both before clearing them, so no armed state outlives this release, even on the
		// early returns below.
		DefaultMutableTreeNode field = (DefaultMutableTreeNode)dp.jt.getClientProperty(ARMED_FIELD);
		boolean dropped = dp.dragInProgress;
		dp.jt.putClientProperty(ARMED_FIELD, null);
		dp.dragInProgress = false;
		dp.jt.setCursor(Cursor.getDefaultCursor());
		if(!dropped || field == null)
			return;
		Display display = dp.view.display;
		if(display == null || !display.isShowing())
			return;
		// The event is in the tree's coordinates, so go through the screen to reach the Display's.
		Point p = e.getLocationOnScreen();
		SwingUtilities.convertPointFromScreen(p, display);
		if(!display.contains(p))
			return;
		String ap = applicationOf(field);
		IOHandler io = display.getDocument().io;
		if(ap == null || io == null)
			return;
		Point cell = display.cellAt(p);
		// cellAt is 0-based and the call takes row before column: cell (x = 4, y = 2) goes out as
		// row 3, column 5.
		io.addImageItem(ap, field.getUserObject().toString().trim(), cell.y + 1, cell.x + 1);
	}
}
