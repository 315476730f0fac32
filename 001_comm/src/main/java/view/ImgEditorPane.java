package view;

import comm.IOHandler;
import comm.msg.MFld;
import doc.Document;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * The screen painter: a transparent pane over the controls of its Display while a SHOW has
 * M_PAINT. A click selects the control under it (Shift adds to or takes from the selection),
 * dragging the handle at a selected control's lower-right corner resizes it by cells, and
 * ImgEditorPaneKeyAdapter moves, deletes and edits the selection. Every item is framed with an
 * ImageEditorBorder, the selected ones in colour with their handle.
 * <p>
 * The engine hears of the changes through applyChanges; rows and columns on the wire are 1-based.
 */
public class ImgEditorPane extends JComponent
{
	/** The delete code of the key adapter; the selection is gone after it. */
	static final int DELETE_ITEM = 20015;
	/** Side in pixels of the resize handle. */
	private static final int HANDLE = 6;
	/**
	 * Drawn over every selected control together with its handle.
	 */
	private static final Color SELECTED = Color.blue;
	/**
	 * One grey frame shared by all items, selected or not.
	 */
	private static final ImageEditorBorder FRAME = new ImageEditorBorder(Color.gray);

	public Display parent;
	public SelectState selectState = new SelectState();
	/** The item whose handle is being dragged, or null. */
	private Item resizing;
	/** Where the drag of the handle started. */
	private Point resizeFrom;

	public ImgEditorPane(Display parent)
	{
		this.parent = parent;
		// Not opaque, so the controls under the pane stay visible; paintComponent draws only the
		// frames.
		setOpaque(false);
		// Focusable so that ImgEditorPaneKeyAdapter gets the keys; a press asks for the focus.
		setFocusable(true);
		MouseInputAdapter mouse = new MouseInputAdapter()
		{
			public void mouseDragged(MouseEvent e)
			{
				if(resizing != null)
					resizeTo(resizing, e.getPoint());
			}

			public void mouseMoved(MouseEvent e)
			{
				setCursor(Cursor.getPredefinedCursor(selectState.handleAt(e.getPoint()) != null ? Cursor.SE_RESIZE_CURSOR : Cursor.DEFAULT_CURSOR));
			}

			public void mousePressed(MouseEvent e)
			{
				requestFocusInWindow();
				// A press on a handle starts a resize and leaves the selection as it is.
				resizing = selectState.handleAt(e.getPoint());
				resizeFrom = e.getPoint();
				if(resizing == null)
					selectState.select(controlAt(e.getPoint()), e.isShiftDown());
			}

			public void mouseReleased(MouseEvent e)
			{
				if(resizing != null)
				{
					// Cleared before applyChanges, so its repaint no longer draws the outline of
					// the drag.
					resizing = null;
					applyChanges();
				}
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		addKeyListener(new ImgEditorPaneKeyAdapter(this));
	}

	/**
	 * Ends input with the option, as Enter does elsewhere; pending changes go first. While the
	 * engine is not waiting for input (the document is locked) it only beeps.
	 */
	public void accessServer(int code)
	{
		Document doc = parent.getDocument();
		// The check of locked and the reply happen under the document's lock.
		synchronized(doc.syncLock)
		{
			if(Document.locked)
			{
				getToolkit().beep();
				return;
			}
			// Pending moves go out before the selection they are read from is cleared.
			applyChanges();
			selectState.clearAllSelections(null);
			doc.sendShowReply(code);
		}
	}

	/**
	 * Tells the engine what changed on each selected item since the last call: a move by whole
	 * cells (moveImageItem), a move by pixels within a cell (sendGuiEditCmd command 1 with the
	 * pixel positions, when FEATURE_GUI_EDIT_CMD is common; else the item goes back), a new size
	 * (resizeImageItem). Kept for later while the document is locked.
	 */
	public void applyChanges()
	{
		if(Document.locked)
			return;
		IOHandler io = parent.getDocument().io;
		int cw = parent.charWidth(), ch = parent.charHeight();
		// items() also drops items whose control left the display.
		for(Item it : selectState.items())
		{
			AppxControl ac = (AppxControl)it.control;
			Rectangle now = it.control.getBounds();
			Rectangle cells = it.cells;
			// Pixels moved since the last mark. With a cell 8 wide, dx 16 is two columns; dx 4 is
			// a move within the cell.
			int dx = now.x - it.origin.x, dy = now.y - it.origin.y;
			boolean layout = false;
			// Both axes must be whole cells, so dx 16 with dy 5 counts as a move by pixels.
			if(dx % cw == 0 && dy % ch == 0 && (dx != 0 || dy != 0))
			{
				it.cells = new Rectangle(cells.x + dx / cw, cells.y + dy / ch, cells.width, cells.height);
				// The old row and column, then the new ones, 1-based.
				io.moveImageItem(cells.y + 1, cells.x + 1, it.cells.y + 1, it.cells.x + 1);
				layout = true;
			}
			else if(dx != 0 || dy != 0)
			{
				MFld fld = parent.getDocument().fldOf(it.control);
				if(fld != null && io.checkForFeature(IOHandler.FEATURE_GUI_EDIT_CMD))
				{
					io.sendGuiEditCmd(1, 0, it.origin.y, it.origin.x, now.y, now.x, cells.height, cells.width, fld.ap, fld.name);
					Rectangle off = ac.getOffset();
					ac.setOffset(new Rectangle(off.x + dx, off.y + dy, off.width, off.height));
				}
				else
				{
					// The move is refused: the control goes back to where it was at the last mark.
					it.control.setLocation(it.origin.x, it.origin.y);
					getToolkit().beep();
				}
			}
			// cols and rows differ from the cells only after a drag of the handle.
			if(it.cols != it.cells.width || it.rows != it.cells.height)
			{
				io.resizeImageItem(it.cells.y + 1, it.cells.x + 1, it.cells.y + 1, it.cells.x + 1, it.rows, it.cols);
				it.cells = new Rectangle(it.cells.x, it.cells.y, it.cols, it.rows);
				layout = true;
			}
			if(layout)
			{
				// The cell bounds are set first, then the pixel bounds are taken from the
				// control's location and preferred size.
				ac.setCellBounds(it.cells.x, it.cells.y, it.cells.width, it.cells.height);
				it.control.setBounds(new Rectangle(ac.getLocation(), ac.getPreferredSize()));
			}
			// From here on, later moves are measured from the present bounds.
			it.mark();
		}
		repaint();
	}

	/**
	 * The smallest item whose pixels hold the point (a field before the label or image behind
	 * it), or null.
	 */
	private Component controlAt(Point p)
	{
		Component best = null;
		for(Component c : parent.getControls())
		{
			if(!isItem(c) || !onPane(c).contains(p))
				continue;
			// The smallest area wins; on a tie the earlier control stays.
			if(best == null || c.getWidth() * c.getHeight() < best.getWidth() * best.getHeight())
				best = c;
		}
		return(best);
	}

	/**
	 * A visible control with cells of its own; the buttons beside fields have none.
	 */
	private static boolean isItem(Component c)
	{
		return(c instanceof AppxControl && c.isVisible() && ((AppxControl)c).getCellBounds() != null);
	}

	/**
	 * A control's pixel bounds in this pane.
	 */
	private Rectangle onPane(Component c)
	{
		// Bounds are relative to the control's parent; a control with no parent is taken as lying
		// on the display.
		return(SwingUtilities.convertRectangle(c.getParent() != null ? c.getParent() : parent, c.getBounds(), this));
	}

	protected void paintComponent(Graphics g)
	{
		paintSelection(g);
	}

	private void paintSelection(Graphics g)
	{
		for(Component c : parent.getControls())
			if(isItem(c))
			{
				Rectangle b = onPane(c);
				// The frame lies one pixel outside the control on every side.
				FRAME.paintBorder(c, g, b.x - 1, b.y - 1, b.width + 2, b.height + 2);
			}
		g.setColor(SELECTED);
		for(Item it : selectState.items())
		{
			Rectangle b = onPane(it.control);
			// drawRect covers width + 1 pixels, so this outline matches the grey frame.
			g.drawRect(b.x - 1, b.y - 1, b.width + 1, b.height + 1);
			Rectangle h = it.handle();
			g.fillRect(h.x, h.y, h.width, h.height);
			// During a drag, the target size in cells is drawn from the control's top-left corner.
			if(it == resizing)
				g.drawRect(b.x, b.y, it.cols * parent.charWidth(), it.rows * parent.charHeight());
		}
	}

	/**
	 * Sends deferEdit with the code for each selected item, after the pending changes.
	 * @param arg not used by the key adapter's codes
	 */
	public void performAction(int code, Object arg)
	{
		if(Document.locked)
		{
			getToolkit().beep();
			return;
		}
		applyChanges();
		IOHandler io = parent.getDocument().io;
		for(Item it : selectState.items())
			io.deferEdit(it.cells.y + 1, it.cells.x + 1, it.cells.height, it.cells.width, code);
		// Every item gets its deferEdit before the selection is cleared.
		if(code == DELETE_ITEM)
			selectState.clearAllSelections(null);
	}

	/**
	 * The size in cells the drag of the handle has come to: the cells the engine knows plus the
	 * whole cells the mouse moved, at least one cell and inside the pane.
	 */
	private void resizeTo(Item it, Point p)
	{
		Rectangle b = onPane(it.control);
		int cw = parent.charWidth(), ch = parent.charHeight();
		// Say cw is 8, the width is 10 cells and the mouse is 20 px right: round(2.5) is 3, giving
		// 13. With the pane 400 wide and b.x 320, the cap is 80 / 8 = 10 columns.
		it.cols = Math.max(1, Math.min(it.cells.width + Math.round((float)(p.x - resizeFrom.x) / cw), (getWidth() - b.x) / cw));
		it.rows = Math.max(1, Math.min(it.cells.height + Math.round((float)(p.y - resizeFrom.y) / ch), (getHeight() - b.y) / ch));
		repaint();
	}

	/**
	 * A selected control, with what the engine knows of it since the last applyChanges.
	 */
	private class Item
	{
		final Component control;
		/** The cells the engine knows. */
		Rectangle cells;
		/** The pixel bounds when the engine was last told. */
		Rectangle origin;
		/** The size in cells being dragged to. */
		int rows, cols;

		Item(Component control)
		{
			this.control = control;
			mark();
		}

		Rectangle handle()
		{
			Rectangle b = onPane(control);
			return(new Rectangle(b.x + b.width - HANDLE / 2, b.y + b.height - HANDLE / 2, HANDLE, HANDLE));
		}

		/**
		 * Takes the present state as the one the engine knows.
		 */
		void mark()
		{
			// A copy, so that changing cells does not touch the rectangle the control returned.
			cells = new Rectangle(((AppxControl)control).getCellBounds());
			origin = control.getBounds();
			rows = cells.height;
			cols = cells.width;
		}
	}

	/**
	 * The selected items. The Graphics the key adapter hands in is the pane's own: the new state
	 * is drawn with it at once, then it is disposed and the pane repainted.
	 */
	public class SelectState
	{
		private final Vector<Item> items = new Vector<Item>();
		/** The move limits, in the display's pixels; none until set. */
		private Rectangle limits;

		public void clearAllSelections(Graphics g)
		{
			items.clear();
			// A drag of the handle in progress ends with the selection.
			resizing = null;
			show(g);
		}

		public int getItemCount()
		{
			return(items().size());
		}

		/**
		 * The selected item whose handle holds the point, or null.
		 */
		Item handleAt(Point p)
		{
			for(Item it : items())
				if(it.handle().contains(p))
					return(it);
			return(null);
		}

		/**
		 * The items, less those whose control left the display with its screen.
		 */
		Vector<Item> items()
		{
			Vector<Component> controls = parent.getControls();
			// Walks backwards so that a removal skips no element.
			for(int i = items.size() - 1; i >= 0; i--)
				if(!controls.contains(items.elementAt(i).control))
					items.removeElementAt(i);
			return(items);
		}

		/**
		 * Moves every selected control by delta pixels; an axis on which one of them would leave
		 * the limits does not move.
		 */
		public void move(Point delta, Graphics g)
		{
			int dx = delta.x, dy = delta.y;
			for(Item it : items())
			{
				Rectangle b = it.control.getBounds();
				// One item that would leave the limits stops the whole axis, and a zeroed delta
				// stays zero. With no limits set, every move passes.
				if(limits != null && (b.x + dx < limits.x || b.x + b.width + dx > limits.x + limits.width))
					dx = 0;
				if(limits != null && (b.y + dy < limits.y || b.y + b.height + dy > limits.y + limits.height))
					dy = 0;
			}
			if(dx == 0 && dy == 0)
				getToolkit().beep();
			else
				for(Item it : items)
					it.control.setLocation(it.control.getX() + dx, it.control.getY() + dy);
			show(g);
		}

		/**
		 * A click on control (null: on no item): without Shift it becomes the only selection,
		 * with Shift it is added, or taken away when selected.
		 */
		void select(Component control, boolean shift)
		{
			Item found = null;
			for(Item it : items())
				if(it.control == control)
					found = it;
			if(!shift)
				items.clear();
			// Without Shift the list was cleared, and a found item is added back with its marks. A
			// click on nothing without Shift empties the selection.
			if(control != null && (found == null || !shift))
				items.addElement(found != null ? found : new Item(control));
			else if(found != null)
				items.removeElement(found);
			repaint();
		}

		public void setBounds(Rectangle r)
		{
			// A copy, so later changes to the caller's rectangle do not move the limits.
			limits = new Rectangle(r);
		}

		private void show(Graphics g)
		{
			if(g != null)
			{
				paintSelection(g);
				// The handed-in Graphics is disposed here; the caller must not use it afterwards.
				g.dispose();
			}
			repaint();
		}
	}
}
