package view;

import comm.msg.MDisplay;

import doc.Document;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutFocusTraversalPolicy;

/**
 * The character grid of the engine's screen. It paints the screen cells of the Document with
 * their attributes, the boxes and the cursor, and holds the controls of the current screen, placed
 * on the grid by their own getLocation()/getPreferredSize(). Cells are 0-based: cell (x, y) is
 * column x, row y, at pixel (x * charWidth(), y * charHeight()).
 */
public class Display extends JPanel
{
	/**
	 * The 16 colours of the attribute high word: foreground bits 0-3, background bits 4-7.
	 */
	static final Color[] STD_COLORS = {
		Color.black, Color.blue, Color.cyan, Color.darkGray, Color.gray, Color.green,
		Color.lightGray, Color.magenta, Color.orange, Color.pink, Color.red, Color.white,
		Color.yellow, Color.black, Color.black, Color.black };
	/** Names of the first 13 STD_COLORS, for colour parameters. */
	static final String[] COLOR_NAMES = {
		"black", "blue", "cyan", "darkGray", "gray", "green", "lightGray", "magenta", "orange",
		"pink", "red", "white", "yellow" };

	/** Attribute bits of the low word. */
	static final int A_BOLD = 0x1, A_UNDERLINE = 0x2, A_REVERSE = 0x4, A_EDIT = 0x100;

	/** While true, the controls leave the screen cursor alone (the screen is being rebuilt). */
	public boolean screenLocked = false;
	/** The button that Enter clicks, or null: the MenuButton of the screen marked as default. */
	public JButton defaultButton;

	/** Background images: tiles (used when tileMode) and the splash (until the first screen). */
	final Vector<Image> tiles = new Vector<>();
	boolean tileMode = false;
	Image splash;
	String splashMode = "center";

	private final CharView view;
	private Font stdFont;
	private int cw = 8, ch = 16, ascent = 12;
	private Vector<Component> controls = new Vector<>();
	private Vector<MDisplay.Box> boxes = new Vector<>();
	/** The screen painter while it is on; AppxControlUtils gives it back the focus. */
	ImgEditorPane painter;
	private final AppxFocus focus;
	private final Point cursor = new Point(0, 0);

	public Display(CharView v)
	{
		view = v;
		setLayout(null);
		setOpaque(true);
		// Tab stays among the controls of the screen, in the order of their places on the grid.
		setFocusCycleRoot(true);
		setFocusTraversalPolicy(new LayoutFocusTraversalPolicy());
		setStdFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
		focus = new AppxFocus(this);
		focus.setBounds(0, 0, 1, 1);
		add(focus);
	}

	public CharView getView()
	{
		return(view);
	}

	public Document getDocument()
	{
		return(view.document);
	}

	public int charWidth()
	{
		return(cw);
	}

	public int charHeight()
	{
		return(ch);
	}

	public Font getStdFont()
	{
		return(stdFont);
	}

	/**
	 * Set the font of the grid; the cell size follows from it (the width of a digit, the font
	 * height plus room for a field border).
	 */
	public void setStdFont(Font f)
	{
		stdFont = f;
		FontMetrics fm = getFontMetrics(f);
		// At least 1 because cellAt divides pixels by the width.
		cw = Math.max(1, fm.charWidth('0'));
		// Example: font height 15 and ascent 12 give ch = 19 and ascent = (19 - 15) / 2 + 12 = 14,
		// leaving 2 pixels above and below the text.
		ch = fm.getHeight() + 4;
		ascent = (ch - fm.getHeight()) / 2 + fm.getAscent();
		// Uses view, so the constructor must set view before calling this; refresh has no children
		// to place then.
		view.charDescent = fm.getDescent();
		setFont(f);
		refresh();
	}

	/** Rows of the engine's screen. */
	int rows()
	{
		Document doc = getDocument();
		// Without a document or screen the grid is 0 x 0 and the preferred size is empty.
		return(doc == null || doc.screen == null ? 0 : doc.screen.length);
	}

	/** Columns of the engine's screen. */
	int cols()
	{
		// Takes the width of row 0 for every row.
		return(rows() == 0 ? 0 : getDocument().screen[0].length);
	}

	/**
	 * The grid in cells: origin (0, 0), width the columns and height the rows.
	 */
	public Rectangle getCellBounds()
	{
		return(new Rectangle(0, 0, cols(), rows()));
	}

	public Dimension getPreferredSize()
	{
		return(new Dimension(cols() * cw, rows() * ch));
	}

	/**
	 * The protocol has no scrolling regions, so no cell lies in one.
	 */
	public boolean scrollerContains(int x, int y)
	{
		return(false);
	}

	/**
	 * The 0-based cell (x = column, y = row) under a pixel of the display, clipped to the grid.
	 */
	public Point cellAt(Point pixel)
	{
		// On an empty grid both clips give 0, so this still returns (0, 0). Example: pixel (37,
		// 40) with cw 8 and ch 19 is cell (4, 2).
		int x = Math.max(0, Math.min(pixel.x / cw, cols() - 1));
		int y = Math.max(0, Math.min(pixel.y / ch, rows() - 1));
		return(new Point(x, y));
	}

	/**
	 * Move the screen cursor to a 0-based cell; a cell off the grid is clipped to it.
	 */
	void moveCursor(int x, int y)
	{
		// Repaint the old cell first so its cursor bar is erased.
		repaintCell(cursor.x, cursor.y);
		cursor.x = Math.max(0, Math.min(x, cols() - 1));
		cursor.y = Math.max(0, Math.min(y, rows() - 1));
		repaintCell(cursor.x, cursor.y);
	}

	private void repaintCell(int x, int y)
	{
		repaint(x * cw, y * ch, cw, ch);
	}

	/**
	 * Give the keyboard focus to the control at a 0-based cell. Without one there, the first
	 * control of the screen gets it, or the AppxFocus on a screen without fields.
	 */
	void focusAt(int x, int y)
	{
		// findControl takes the row first.
		Component c = getDocument().findControl(y, x);
		// A scroll pane passes the focus to the component it shows.
		if (c instanceof JScrollPane && ((JScrollPane)c).getViewport().getView() != null)
			c = ((JScrollPane)c).getViewport().getView();
		if (c == null || !c.isEnabled() || !c.isFocusable())
			c = focus.isFocusable() ? focus : getFocusTraversalPolicy().getFirstComponent(this);
		if (c != null)
			c.requestFocusInWindow();
	}

	public Vector<Component> getControls()
	{
		return(controls);
	}

	/**
	 * Replace the controls of the previous screen with these, lay them out and pick the default
	 * button. The AppxFocus takes part in the Tab order only when none of them is a field.
	 */
	public void setControls(Vector<Component> newControls)
	{
		// The finally clears the lock even if adding a control throws.
		screenLocked = true;
		try
		{
			for (Component c : controls)
				remove(c);
			// A copy, so later changes to the caller's vector do not touch the screen.
			controls = newControls == null ? new Vector<>() : new Vector<>(newControls);
			defaultButton = null;
			boolean fields = false;
			for (Component c : controls)
			{
				add(c);
				if (c instanceof MenuButton && ((MenuButton)c).isDefaultButton())
					defaultButton = (JButton)c;
				if ((c instanceof AppxControlItem || c instanceof JComboBox) && c.isEnabled())
					fields = true;
			}
			// The AppxFocus is focusable only when no enabled field exists.
			focus.setFocusable(!fields);
			refresh();
		}
		finally
		{
			screenLocked = false;
		}
	}

	/**
	 * Take the boxes of a SHOW (1-based row, col and their size in cells).
	 */
	public void setBoxes(MDisplay display)
	{
		boxes = display == null || display.boxes == null ? new Vector<>() : new Vector<>(display.boxes);
		repaint();
	}

	public boolean isIlfEditor()
	{
		return(painter != null);
	}

	/**
	 * Put the screen painter (an ImgEditorPane over all controls) on, or take it off.
	 */
	public void setIlfEditor(boolean on)
	{
		if (on == isIlfEditor())
			return;
		if (on)
		{
			painter = new ImgEditorPane(this);
			// Index 0 puts the painter on top of every control.
			add(painter, 0);
			painter.setBounds(painterBounds());
			painter.requestFocusInWindow();
		}
		else
		{
			remove(painter);
			painter = null;
		}
		revalidate();
		repaint();
	}

	/**
	 * Lay every child out again from its own location and preferred size, then repaint. The
	 * painter covers the whole display; a component a local object added without a place (the
	 * list of a token scan) goes right under the field the scan started from.
	 */
	public void refresh()
	{
		for (Component c : getComponents())
		{
			// A child still at (0, 0) that is not a control has no place of its own. Example: scan
			// field (10, 3) with cw 8 and ch 19 puts it at (78, 78). Once moved it keeps that
			// location on later refreshes.
			if (c == painter)
				c.setBounds(painterBounds());
			else if (c != focus && !controls.contains(c) && c.getX() == 0 && c.getY() == 0)
			{
				Rectangle f = getDocument().lookupScanField();
				c.setBounds(new Rectangle(new Point(f.x * cw - 2, (f.y + 1) * ch + 2), c.getPreferredSize()));
			}
			else if (c != focus)
				c.setBounds(new Rectangle(c.getLocation(), c.getPreferredSize()));
		}
		revalidate();
		repaint();
	}

	/** The painter covers the display, and at least the whole grid. */
	private Rectangle painterBounds()
	{
		return(new Rectangle(0, 0, Math.max(getWidth(), cols() * cw), Math.max(getHeight(), rows() * ch)));
	}

	/**
	 * Hide the splash image; the first screen has come.
	 */
	void hideSplash()
	{
		if (splash != null)
		{
			splash = null;
			repaint();
		}
	}

	protected void paintComponent(Graphics g0)
	{
		// A copy, so hints and colours set here do not reach the caller's Graphics; both return
		// paths dispose it.
		Graphics2D g = (Graphics2D)g0.create();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, view.imageScaleQuality >= 2
			? RenderingHints.VALUE_INTERPOLATION_BILINEAR : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		int w = getWidth(), h = getHeight();
		g.setColor(view.colorStdBg);
		g.fillRect(0, 0, w, h);
		if (tileMode && !tiles.isEmpty())
			tile(g, tiles.get(0), new Rectangle(0, 0, w, h));
		// While the splash is up, no boxes, cells or cursor are painted.
		if (splash != null)
		{
			paintSplash(g, w, h);
			g.dispose();
			return;
		}
		for (int i = 0; i < boxes.size(); i++)
		{
			Rectangle r = boxRect(boxes.get(i));
			g.setColor(view.colorWindowBg);
			g.fillRect(r.x, r.y, r.width, r.height);
			if (tileMode && tiles.size() > 1)
				tile(g, tiles.get(1 + i % (tiles.size() - 1)), r);
		}
		paintCells(g);
		// Frames go after the cells so their lines stay above cell backgrounds.
		for (MDisplay.Box b : boxes)
			paintFrame(g, b);
		// The cursor is a 2 pixel bar near the bottom of its cell, hidden while the painter is on.
		if (painter == null && rows() > 0)
		{
			g.setColor(view.colorStdFg);
			g.fillRect(cursor.x * cw, (cursor.y + 1) * ch - 3, cw, 2);
		}
		g.dispose();
	}

	/**
	 * Paint the rows within the clip: first each cell's background (when its attributes give one)
	 * and underline, then the text. Text is drawn in phrases (words apart by single spaces, of one
	 * colour) that each start at their first cell, so a proportional font reads naturally and
	 * still keeps to the grid.
	 */
	private void paintCells(Graphics2D g)
	{
		Document doc = getDocument();
		byte[][] screen = doc.screen;
		long[][] attributes = doc.attributes;
		int rows = rows(), cols = cols();
		Rectangle clip = g.getClipBounds();
		if (clip == null)
			clip = new Rectangle(0, 0, cols * cw, rows * ch);
		// Only rows the clip touches are painted: clip y 40 and height 20 with ch 19 give rows 2
		// to 3.
		int r0 = Math.max(0, clip.y / ch), r1 = Math.min(rows - 1, (clip.y + clip.height) / ch);
		Color[] fgs = new Color[cols];
		StringBuilder phrase = new StringBuilder();
		g.setFont(stdFont);
		for (int r = r0; r <= r1; r++)
		{
			int y = r * ch;
			for (int c = 0; c < cols; c++)
			{
				long a = attributes == null ? 0 : attributes[r][c];
				int low = (int)a, high = (int)(a >>> 32);
				int fi = high & 0xF, bi = (high >> 4) & 0xF;
				Color fg, bg = null;
				// Explicit colours apply only when either index is nonzero, so black on black (0,
				// 0) means the view's own colours.
				if (fi != 0 || bi != 0)
				{
					fg = STD_COLORS[fi];
					bg = STD_COLORS[bi];
				}
				else
				{
					fg = (low & A_BOLD) != 0 ? view.colorBoldFg : view.colorStdFg;
					if ((low & A_EDIT) != 0)
						bg = view.colorEditBg;
				}
				// With no background of its own, reverse takes the colour under the cell (window
				// or standard) as foreground.
				if ((low & A_REVERSE) != 0)
				{
					Color t = fg;
					fg = bg != null ? bg : baseBackground(c, r);
					bg = t;
				}
				if (bg != null)
				{
					g.setColor(bg);
					g.fillRect(c * cw, y, cw, ch);
				}
				if ((low & A_UNDERLINE) != 0)
				{
					g.setColor(fg);
					g.drawLine(c * cw, y + ascent + 1, c * cw + cw - 1, y + ascent + 1);
				}
				fgs[c] = fg;
			}
			for (int c = 0; c < cols; )
			{
				if (blank(screen[r], c))
				{
					c++;
					continue;
				}
				int first = c;
				phrase.setLength(0);
				// A phrase ends at a colour change or at two blanks in a row, or a blank in the
				// last column. "AB C  D" paints as "AB C" and "D".
				while (c < cols && fgs[c].equals(fgs[first])
						&& !(blank(screen[r], c) && (c + 1 >= cols || blank(screen[r], c + 1))))
				{
					phrase.append(blank(screen[r], c) ? ' ' : (char)(screen[r][c] & 0xFF));
					c++;
				}
				g.setColor(fgs[first]);
				g.drawString(phrase.toString(), first * cw, y + ascent);
			}
		}
	}

	/** Whether a cell shows nothing: a space, a 0 (never written) or a control character. */
	private static boolean blank(byte[] row, int c)
	{
		// Control characters and 0x7F count as blank, so they are painted as spaces.
		int b = row[c] & 0xFF;
		return(b <= ' ' || b == 0x7F);
	}

	/**
	 * The background a cell has without attributes: the window colour inside a box.
	 */
	private Color baseBackground(int x, int y)
	{
		for (MDisplay.Box b : boxes)
			if (x >= b.col - 1 && x < b.col - 1 + b.cols && y >= b.row - 1 && y < b.row - 1 + b.rows)
				return(view.colorWindowBg);
		return(view.colorStdBg);
	}

	/** Pixel rectangle of a box; its row and col are 1-based. */
	private Rectangle boxRect(MDisplay.Box b)
	{
		return(new Rectangle((b.col - 1) * cw, (b.row - 1) * ch, b.cols * cw, b.rows * ch));
	}

	/**
	 * A box frame: a line in the frame foreground along the edge of the box and, for a box with a
	 * title, its top row as a title band in the frame background.
	 */
	private void paintFrame(Graphics2D g, MDisplay.Box b)
	{
		Rectangle r = boxRect(b);
		// A title of only spaces gets no band.
		if (b.title != null && b.title.trim().length() > 0)
		{
			g.setColor(view.colorFrameBg);
			g.fillRect(r.x, r.y, r.width, ch);
			g.setColor(view.colorFrameFg);
			// The title is clipped to the band and starts one cell in.
			Graphics2D tg = (Graphics2D)g.create(r.x, r.y, r.width, ch);
			tg.setFont(stdFont.deriveFont(Font.BOLD));
			tg.drawString(b.title.trim(), cw, ascent);
			tg.dispose();
		}
		g.setColor(view.colorFrameFg);
		// Two nested rectangles give a 2 pixel frame inside the box.
		g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
		g.drawRect(r.x + 1, r.y + 1, r.width - 3, r.height - 3);
	}

	/** Fill a rectangle with copies of an image. */
	private void tile(Graphics2D g, Image img, Rectangle r)
	{
		int iw = img.getWidth(this), ih = img.getHeight(this);
		// A size of -1 means the image is not loaded yet. Passing this as observer repaints the
		// display once it is.
		if (iw <= 0 || ih <= 0)
			return;
		Graphics2D tg = (Graphics2D)g.create(r.x, r.y, r.width, r.height);
		for (int y = 0; y < r.height; y += ih)
			for (int x = 0; x < r.width; x += iw)
				tg.drawImage(img, x, y, this);
		tg.dispose();
	}

	/** The splash: tiled, scaled to the display ("scale"), or centred. */
	private void paintSplash(Graphics2D g, int w, int h)
	{
		if ("tile".equalsIgnoreCase(splashMode))
			tile(g, splash, new Rectangle(0, 0, w, h));
		else if ("scale".equalsIgnoreCase(splashMode))
			g.drawImage(splash, 0, 0, w, h, this);
		else
			g.drawImage(splash, (w - splash.getWidth(this)) / 2, (h - splash.getHeight(this)) / 2, this);
	}
}
