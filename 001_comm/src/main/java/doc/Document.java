package doc;

import comm.IOHandler;
import comm.TCreateObject;
import comm.TDestroyObject;
import comm.TInvokeMethod;
import comm.TMenu;
import comm.TShow;
import comm.TUpdateLangId;
import comm.msg.MButton;
import comm.msg.MDisplay;
import comm.msg.MFld;
import comm.msg.MKeymap;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import view.AboutDialog;
import view.AppxButton;
import view.AppxCheckBox;
import view.AppxColorBox;
import view.AppxComboBox;
import view.AppxControl;
import view.AppxField;
import view.AppxFormatField;
import view.AppxHtmlArea;
import view.AppxLabel;
import view.AppxPassword;
import view.AppxSlider;
import view.AppxTable;
import view.AppxTextArea;
import view.CharView;
import view.Display;
import view.MenuButton;

/**
 * The screen model of the client. The engine fills it through the IOHandler (screen cells,
 * attributes, fields, buttons, menus) and then sends a SHOW, on which {@link #update()} turns the
 * model into the controls of the view. When the user ends input, {@link #sendShowReply(int)}
 * copies the controls' text back into the cells and answers the SHOW.<p>
 * Threads: the IOHandler calls in on the comm thread; Swing objects are built and changed on the
 * event thread. Token lists and images are asked from the engine on the comm thread inside
 * update(), the only time the engine answers such requests. Cell positions are 0-based inside the
 * client and 1-based on the wire.
 */
public class Document {
	/** Screen size: width = columns, height = rows. */
	public static Dimension siz;
	/** True while the engine has the turn; input is buffered as typeahead meanwhile. */
	public static boolean locked = false;

	/** Screen cells, rows x columns. */
	public byte[][] screen;
	/** The cells as saved by the last SHOW with M_SAVE, compared for M_COMPARE. */
	public byte[][] cache;
	/** The cells the last screen update changed (0 = unchanged). */
	public byte[][] Schanges;
	/** Attributes per cell: low word style bits, high word colours. */
	public long[][] attributes;
	/** Set when the engine logs out. */
	public boolean finish = false;
	/** The engine's keymaps by id. */
	public Hashtable<Integer, MKeymap> keymap;
	/** The last SHOW; its reply sends the same block back. */
	public MDisplay display;
	/** The buttons for the next SHOW (command 75); cleared by each reply. */
	public MButton button;
	/** Guards typeahead against the comm thread unlocking the screen. */
	public Object syncLock = new Object();
	public Globals globals;
	/** Language id and yes/no characters; English until the engine sends one. */
	public TUpdateLangId langId = new TUpdateLangId("ENG", 'Y', 'y', 'N', 'n');
	public IOHandler io;
	public CharView view;
	public TokenCache tokenCache;
	/** The engine menus received since the last reply. */
	public Vector<TMenu> menus = new Vector<TMenu>();
	/** The controls of the current screen: fields, the buttons beside them, engine buttons. */
	public Vector<Component> controls = new Vector<Component>();
	/** The engine's process id, shown in the About window. */
	public String procId = "Unknown";

	/** The option of the scan button. */
	public static final int SCAN_OPTION = 257;
	/** Error codes of the local object replies. */
	public static final int OBJ_ERR_CREATE = 1, OBJ_ERR_HANDLE = 2, OBJ_ERR_METHOD = 3, OBJ_ERR_INVOKE = 4;

	/**
	 * Masks are OR-ed in by addForceFeature and never cleared.
	 */
	private int forcedFeatures = 0;
	/** Controls made by addField (with their side buttons), and the engine buttons. */
	private Vector<Component> fieldControls = new Vector<Component>();
	private Vector<Component> buttonControls = new Vector<Component>();
	private Map<Component, MFld> fldMap = new HashMap<Component, MFld>();
	private Set<Component> withScanButton = new HashSet<Component>();
	/** Controls waiting for a token list or an image, and the image each one shows. */
	private Vector<Component> toLoad = new Vector<Component>();
	private Map<Component, String> imageNames = new HashMap<Component, String>();
	private Hashtable<String, Icon> images = new Hashtable<String, Icon>();
	/** A reply went out since the last fields came: the next fields start a new screen. */
	private volatile boolean replied = false;
	private boolean screenDirty = false;
	private volatile boolean menusDirty = false;
	private MButton shownButtons;
	private AppxControl scanSource;
	private Point scanCursor = new Point(0, 0);
	private Hashtable<Integer, Object> objects = new Hashtable<Integer, Object>();
	private int lastHandle = 0;
	private AppxExtension focusObject;
	private boolean userObjectFocus = false;
	private AboutDialog about;

	public Document(int cols, int rows, Globals glob) {
		// siz is static, so the newest Document sets the size for all of them.
		siz = new Dimension(cols, rows);
		globals = glob;
		screen = new byte[rows][cols];
		cache = new byte[rows][cols];
		Schanges = new byte[rows][cols];
		attributes = new long[rows][cols];
		for (int i = 0; i < rows; i++) {
			// Screen and cache start as spaces; Schanges and attributes start at 0.
			Arrays.fill(screen[i], (byte) ' ');
			Arrays.fill(cache[i], (byte) ' ');
		}
		tokenCache = new TokenCache(this);
	}

	public void registerIOHandler(IOHandler handler) {
		io = handler;
	}

	/** Called first thing by the CharView constructor. */
	public void registerView(CharView v) {
		view = v;
	}

	/** Force a feature on whatever the feature exchange gives (-datescan: the date chooser). */
	public void addForceFeature(int mask) {
		forcedFeatures |= mask;
	}

	/** @return true when the feature is common to client and engine, or forced */
	public boolean isFeatureOn(int mask) {
		// The forced path needs every bit of the mask. Otherwise the IOHandler decides, and
		// without one the answer is false.
		return (forcedFeatures & mask) == mask || (io != null && io.checkForFeature(mask));
	}

	/* ------------------------------------------------------------------ screen */

	/**
	 * Show the model on a SHOW (comm thread): the controls of the fields added since the last
	 * reply, the buttons, boxes, menus, token lists and images, the controls' text from the cells,
	 * the cursor and the focus at the SHOW's cursor, and the painter for M_PAINT.
	 */
	public void update() {
		if (display == null || view == null)
			return;
		final boolean wait = (display.mode & TShow.M_WAIT) != 0;
		// Three steps in order: build the controls, fetch resources on this thread while the
		// engine waits, then show them. Each edt() waits, so the steps never overlap.
		edt(() -> buildScreen());
		if (wait)                       // the engine answers requests only while it waits
			loadResources();
		edt(() -> showScreen(wait));
	}

	/** Event thread: replace the controls when the fields or the buttons changed. */
	private void buildScreen() {
		// A SHOW without new fields after a reply still drops the previous screen's controls.
		if (replied)
			newFieldSet();
		// Compared by identity, so a new MButton object rebuilds all buttons even when they are
		// the same.
		if (display.button != shownButtons) {
			shownButtons = display.button;
			// Old buttons are dropped from toLoad, so no image is fetched for them.
			toLoad.removeAll(buttonControls);
			buttonControls = new Vector<Component>();
			if (shownButtons != null)
				for (MButton.Item item : shownButtons.buttons)
					buttonControls.add(makeButton(item));
			screenDirty = true;
		}
		if (screenDirty) {
			Vector<Component> all = new Vector<Component>(fieldControls);
			all.addAll(buttonControls);
			// controls is replaced, not edited in place; field controls come first, then engine
			// buttons.
			controls = all;
			view.display.setControls(controls);
			screenDirty = false;
		}
		// Boxes are set on every SHOW, even when no control changed.
		view.display.setBoxes(display);
	}

	/** Event thread: loaded lists and images, text, menus, painter, cursor and focus. */
	private void showScreen(boolean loaded) {
		// Without M_WAIT nothing was fetched, so toLoad is kept for a later SHOW that waits.
		if (loaded) {
			for (Component c : toLoad) {
				if (c instanceof AppxComboBox)
					((AppxComboBox) c).buildList();
				// A control with no image name, or whose image failed to load, keeps its look.
				Icon icon = imageNames.containsKey(c) ? images.get(imageNames.get(c)) : null;
				if (icon != null && c instanceof AppxLabel)
					((AppxLabel) c).setIcon(icon);
				else if (icon != null && c instanceof MenuButton)
					((MenuButton) c).setIcon(icon);
			}
			toLoad.clear();
		}
		// the engine's text is no change of the user's: a slider sends no option for it
		view.display.screenLocked = true;
		try {
			for (Component c : fieldControls)
				refreshText(c);
		} finally {
			view.display.screenLocked = false;
		}
		if (menusDirty) {
			menusDirty = false;
			view.rebuildMenus();
		}
		view.showScreen();
	}

	/** Set a control's text from the cells under it; labels keep their own. */
	private void refreshText(Component c) {
		MFld f = fldMap.get(c);
		if (c instanceof AppxTable) {
			// The table's own header row is skipped. Bounds y=4 with height 6 read rows 5 to 9.
			Rectangle b = ((AppxTable) c).getCellBounds();   // takes in the header row above the field
			((AppxTable) c).setText(cellText(new Rectangle(b.x, b.y + 1, b.width, b.height - 1)));
			return;
		}
		// Widget 8 is a label with its own text. Controls without an MFld, such as side buttons,
		// are skipped.
		if (f == null || f.widget == 8 || !(c instanceof AppxControl))
			return;
		AppxControl ac = (AppxControl) c;
		try {
			// Trailing spaces are dropped so the control shows just the value.
			ac.setAppxText(rtrim(cellText(ac.getCellBounds())));
		} catch (RuntimeException e) {
			// a slider given text that is not a number keeps its value
			System.err.println("Document.refreshText(" + f.name + "): " + e);
		}
		// Cleared after the engine's text, so only the user's changes count as touched and go back
		// in the reply.
		ac.setTouched(false);
	}

	/** Comm thread: ask the engine for the token lists and images the new controls need. */
	private void loadResources() {
		// Iterates over a copy, so changes to toLoad during the engine requests cannot break the
		// loop.
		for (Component c : new Vector<Component>(toLoad)) {
			MFld f = fldMap.get(c);
			if (f != null && f.widget == 6)
				tokenCache.getEntry(f.extra);
			if (imageNames.containsKey(c))
				loadImage(imageNames.get(c));
		}
	}

	/** Comm thread: the image named <code>cacheSig|group</code>, fetched once per session. */
	private Icon loadImage(String name) {
		Icon icon = images.get(name);
		// "sig|grp" gives cache "sig" and group "grp". A name without '|' is never fetched.
		int bar = name.indexOf('|');
		// A cached icon returns at once. Failures are not cached, so they are tried again on a
		// later waiting SHOW.
		if (icon != null || bar < 0 || io == null)
			return icon;
		try {
			String where = io.getResource(name.substring(0, bar), name.substring(bar + 1),
					globals.resourceCachePath);
			if (where == null)
				return null;
			// every resource of one cache is written to the same file: read the bytes now rather
			// than let the toolkit cache the image by its file name
			ImageIcon image = where.indexOf("://") > 0 ? new ImageIcon(new URL(where))
					: new ImageIcon(Files.readAllBytes(Paths.get(where)));
			// A width of 0 or less means the bytes gave no image, so nothing is cached or shown.
			if (image.getIconWidth() <= 0)
				return null;
			images.put(name, image);
			return image;
		} catch (Exception e) {
			System.err.println("Document.loadImage(" + name + "): " + e);
			return null;
		}
	}

	/**
	 * Set the control at a cell (the engine's answer to a format date), and the cells under it, so
	 * that the value goes back with the next reply. Without a control there only the cells change.
	 *
	 * @param row 1-based row
	 * @param col 1-based column
	 */
	public void setField(int row, int col, String value) {
		final String text = value == null ? "" : value;
		// Only the low byte counts: row 0x105 becomes 5, then 0-based 4.
		final int r0 = (row & 0xff) - 1, c0 = (col & 0xff) - 1;   // sent as bytes
		edt(() -> {
			Component c = findControl(r0, c0);
			Rectangle cells = cellsOf(c);
			// The control is marked touched afterwards, so copyBack sends the value with the reply
			// although the user did not type it.
			if (c instanceof AppxControl && cells != null) {
				MFld f = fldMap.get(c);
				// A long-data field keeps its cells, and only the control takes the value.
				if (f == null || (f.flags & MFld.LONG_DATA) == 0)
					putCells(cells, text);
				((AppxControl) c).setAppxText(text);
				((AppxControl) c).setTouched(true);
			} else {
				// With no control there, the text goes on one row from that cell; putCells drops
				// whatever falls past the screen edge.
				putCells(new Rectangle(c0, r0, text.length(), 1), text);
				if (view != null)
					view.repaint();
			}
		});
	}

	/**
	 * @param row 1-based row
	 * @param col 1-based column
	 * @param len number of cells
	 * @return the text of the cells, cut at the end of the row
	 */
	public String lookupScreenText(int row, int col, int len) {
		StringBuilder sb = new StringBuilder();
		int r = row - 1;
		if (r < 0 || r >= screen.length)
			return "";
		// Row 2, col 3, len 4 reads cells [1][2..5]. A col below 1 starts at 0, and 0 bytes read
		// as spaces.
		for (int c = Math.max(col - 1, 0); c < col - 1 + len && c < screen[r].length; c++)
			sb.append(screen[r][c] == 0 ? ' ' : (char) (screen[r][c] & 0xff));
		return sb.toString();
	}

	/** @return the cursor (x = column, y = row, 0-based) sent with the last reply */
	public Point lookupScanCursor() {
		// A copy, so callers cannot move the stored cursor.
		return new Point(scanCursor);
	}

	/** @return the Display showing that cell */
	public Display lookupDisplay(Point cell) {
		// There is only one Display, so the cell is not used.
		return view == null ? null : view.display;
	}

	/**
	 * @return the cells of the field the scan started from, plus the two cells of its scan button
	 *         when it has one; two cells at the cursor when no field is there
	 */
	public Rectangle lookupScanField() {
		Component c = findControl(scanCursor.y, scanCursor.x);
		Rectangle cells = cellsOf(c);
		if (cells == null)
			return new Rectangle(scanCursor.x, scanCursor.y, 2, 1);
		Rectangle field = new Rectangle(cells);
		// The scan button takes the two cells to the right of the field.
		if (withScanButton.contains(c))
			field.width += 2;
		return field;
	}

	public void setStatusText(String text) {
		if (view != null)
			view.setStatusText(text);
	}

	/** @return the control whose cells hold that 0-based cell, fields first, or null */
	public Component findControl(int row0, int col0) {
		// Fields are searched before engine buttons, so a field wins where the two overlap.
		for (Vector<Component> list : Arrays.asList(fieldControls, buttonControls))
			for (Component c : list) {
				Rectangle cells = cellsOf(c);
				if (cells != null && cells.contains(col0, row0))
					return c;
			}
		return null;
	}

	/** @return the MFld a control was made from, or null */
	public MFld fldOf(Component control) {
		return fldMap.get(control);
	}

	private static Rectangle cellsOf(Component c) {
		if (c instanceof AppxControl)
			return ((AppxControl) c).getCellBounds();
		if (c instanceof AppxTable)
			return ((AppxTable) c).getCellBounds();
		return null;
	}

	/** The cells of a rectangle, row after row. */
	private String cellText(Rectangle cells) {
		if (cells == null)
			return "";
		StringBuilder sb = new StringBuilder();
		// A height of 0 still reads one row.
		for (int r = 0; r < Math.max(cells.height, 1); r++)
			sb.append(lookupScreenText(cells.y + r + 1, cells.x + 1, cells.width));
		return sb.toString();
	}

	/** Write text into a rectangle of cells, row after row, padded with spaces. */
	private void putCells(Rectangle cells, String text) {
		if (cells == null)
			return;
		// Characters outside Latin-1 become '?'.
		byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);   // one byte per cell
		for (int r = 0; r < Math.max(cells.height, 1); r++)
			for (int c = 0; c < cells.width; c++) {
				// With width 5, "ABCDEFG" fills row 0 with ABCDE and row 1 with FG and three
				// spaces. Cells outside the screen are skipped.
				int y = cells.y + r, x = cells.x + c, i = r * cells.width + c;
				if (y >= 0 && y < screen.length && x >= 0 && x < screen[y].length)
					screen[y][x] = i < bytes.length ? bytes[i] : (byte) ' ';
			}
	}

	private static String rtrim(String s) {
		int end = s.length();
		while (end > 0 && s.charAt(end - 1) == ' ')
			end--;
		return s.substring(0, end);
	}

	/* ------------------------------------------------------------------ input */

	/**
	 * Answer the SHOW: the text of each touched control goes into the cells under it (a long-data
	 * field to the IOHandler instead), the option and the cursor into the SHOW block, and the
	 * IOHandler sends the reply. The next fields the engine adds start a new screen.
	 *
	 * @param option what ended input (304 Enter, a key's, button's or menu item's option)
	 */
	public void sendShowReply(int option) {
		if (io == null || display == null)
			return;
		// On the event thread: options, typeahead and the painter's keys are all sent from there.
		for (Component c : fieldControls)
			copyBack(c);
		// Cells are written first so the reply carries the user's text. replyCursor also clears
		// scanSource, so a scan click counts for one reply only.
		Point cursor = replyCursor(option);
		display.option = option;
		// Back to 1-based for the wire.
		display.row = cursor.y + 1;
		display.col = cursor.x + 1;
		scanCursor = cursor;
		replied = true;
		button = null;
		io.sendShow();
	}

	private void copyBack(Component c) {
		MFld f = fldMap.get(c);
		if (f == null || !(c instanceof AppxControl) || !((AppxControl) c).isTouched())
			return;
		AppxControl ac = (AppxControl) c;
		String text = ac.getAppxText() == null ? "" : ac.getAppxText();
		// Long data goes to the IOHandler only when the engine supports it. Otherwise the text is
		// cut to the field's cells like any other.
		if ((f.flags & MFld.LONG_DATA) != 0 && io.checkForFeature(IOHandler.FEATURE_LONG_DATA))
			io.addLongData(f.row, f.col, text);
		else
			putCells(ac.getCellBounds(), text);
	}

	/** The field of a clicked scan button, else the field holding the focus, else the SHOW's. */
	private Point replyCursor(int option) {
		// Only a scan reply uses the clicked scan field; every other option looks at the focus.
		AppxControl source = option == SCAN_OPTION ? scanSource : null;
		scanSource = null;
		Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		for (int i = 0; source == null && owner != null && i < fieldControls.size(); i++) {
			Component c = fieldControls.get(i);
			// isDescendingFrom also matches a focused child inside a compound control.
			if (fldMap.containsKey(c) && c instanceof AppxControl && SwingUtilities.isDescendingFrom(owner, c))
				source = (AppxControl) c;
		}
		Rectangle cells = source == null ? null : source.getCellBounds();
		if (cells != null)
			return new Point(cells.x, cells.y);
		// Falls back to the SHOW's own cursor, moved from 1-based to 0-based and never below 0.
		return new Point(Math.max(display.col - 1, 0), Math.max(display.row - 1, 0));
	}

	/** Clear the engine's menus after a reply and let the view rebuild its menu bar. */
	public void resetMenus() {
		menus.removeAllElements();
		// The menus are now empty, so a later showScreen has nothing to rebuild.
		menusDirty = false;
		if (view != null)
			view.rebuildMenus();            // it goes to the event thread itself
	}

	/* ------------------------------------------------------------------ fields and buttons */

	/**
	 * Make the controls of a list of MFld (command 72). The first list after a reply replaces the
	 * previous screen's controls; update() shows them.
	 */
	public void addField(final Vector list) {
		if (list == null || view == null)
			return;
		edt(() -> {
			if (replied)
				newFieldSet();
			for (Object o : list)
				try {
					makeField((MFld) o);
				} catch (RuntimeException e) {     // one bad control does not lose the others
					System.err.println("Document.addField(" + ((MFld) o).name + "): " + e);
				}
			screenDirty = true;
		});
	}

	/** Start the controls of a new screen. */
	private void newFieldSet() {
		// Fields still waiting for a list or image leave toLoad. Engine buttons stay, since
		// buildScreen handles them.
		toLoad.removeAll(fieldControls);
		fieldControls = new Vector<Component>();
		fldMap.clear();
		withScanButton.clear();
		replied = false;
		screenDirty = true;
	}

	/** Event thread: the control of PROTOCOL.md's widget table for one field. */
	private void makeField(MFld f) {
		Display d = view.display;
		// 1-based wire position to 0-based; a height of 0 becomes 1.
		int x = f.col - 1, y = f.row - 1, w = f.cols, h = Math.max(f.rows, 1);
		boolean ucs = (f.flags & MFld.UPPER) != 0;
		String extra = f.extra == null ? "" : f.extra;
		Component c;
		int side = 0;                   // the type of the AppxButton beside the field, if any
		switch (f.widget) {
		case 1:
			c = new AppxTextArea(d, x, y, w, h, ucs);
			break;
		case 2:
			c = new AppxHtmlArea(d, x, y, w, h);
			break;
		case 3:
			AppxSlider slider = new AppxSlider(d, x, y, w, h);
			// An empty extra leaves the slider's own action command.
			if (extra.length() > 0)
				slider.setActionCommand(extra);
			c = slider;
			break;
		case 4:
			AppxFormatField format = new AppxFormatField(d, x, y, w, h, ucs);
			format.setMask(extra);
			format.setFld(f);
			c = format;
			if ((f.flags & MFld.SCAN) != 0)
				side = AppxButton.SCAN;
			break;
		case 5:
			c = new AppxColorBox(d, x, y, w, h, ucs, d.charHeight());
			side = AppxButton.COLOR;
			break;
		case 6:
			// the list is fetched in update(); buildList() then finds it through fldOf()
			c = new AppxComboBox(d, x, y, w, h, ucs, d.charHeight());
			toLoad.add(c);
			break;
		case 7:
			c = makeTable(d, x, y, w, h, extra);
			break;
		case 8:
			AppxLabel label = new AppxLabel(d);
			label.initControl(d, x, y, w, h, false);
			// A '|' after the first character marks an image name; anything else is the label's
			// text.
			if (extra.indexOf('|') > 0) {
				imageNames.put(label, extra);
				toLoad.add(label);
			} else
				label.setText(extra);
			c = label;
			break;
		case 9:
			c = textField(d, f, x, y, w, h, ucs);
			side = AppxButton.FILE;
			break;
		default:
			// Without a widget: 'L' gives a check box, then come password, multi-row area, or a
			// one-line field.
			if (f.type == 'L') {
				AppxCheckBox box = new AppxCheckBox();
				box.initControl(d, x, y, w, h, ucs);
				c = box;
			} else if ((f.flags & MFld.PASSWORD) != 0) {
				AppxPassword password = new AppxPassword();
				password.initControl(d, x, y, w, h, ucs);
				c = password;
			} else if (h > 1) {
				c = new AppxTextArea(d, x, y, w, h, ucs);
			} else {
				c = textField(d, f, x, y, w, h, ucs);
				// A date field gets the date button only with the date chooser feature, and a scan
				// flag is then ignored.
				if (f.type == 'D' && isFeatureOn(IOHandler.FEATURE_DATE_CHOOSER))
					side = AppxButton.DATE;
				else if ((f.flags & MFld.SCAN) != 0)
					side = AppxButton.SCAN;
			}
		}
		fieldControls.add(c);
		fldMap.put(c, f);
		boolean protect = (f.flags & MFld.PROTECTED) != 0;
		// Disabled, not removed, so the control still shows its cells.
		if (protect)
			c.setEnabled(false);
		// The side button sits just past the field's last column and follows its protection.
		if (side != 0 && c instanceof AppxControl) {
			AppxButton b = sideButton(d, (AppxControl) c, x + w, y, side);
			b.setEnabled(!protect);
			// Added without an MFld, so refreshText and copyBack pass over it.
			fieldControls.add(b);
		}
	}

	private AppxField textField(Display d, MFld f, int x, int y, int w, int h, boolean ucs) {
		AppxField field = new AppxField();
		field.initControl(d, x, y, w, h, ucs);
		field.setFld(f);
		return field;
	}

	/** A date, scan, colour or file button beside a field; its click goes to the view. */
	private AppxButton sideButton(Display d, final AppxControl field, int x, int y, final int type) {
		AppxButton b = new AppxButton(d, x, y, type);
		b.setField(field);
		if (type == AppxButton.SCAN) {
			// lookupScanField widens this field by the button's two cells.
			withScanButton.add((Component) field);
			if (field instanceof AppxField)
				((AppxField) field).addScanButton(true);
			if (field instanceof AppxFormatField)
				((AppxFormatField) field).setScanButton(b);
		}
		b.addActionListener(e -> {
			if (type == AppxButton.SCAN)
				scanSource = field;     // the reply's cursor goes to this field
			view.bufferAppxEvent(e);
		});
		return b;
	}

	/** A table with its column stops, e.g. <code>0,10,25</code>; the last column ends the table. */
	private AppxTable makeTable(Display d, int x, int y, int w, int h, String stops) {
		AppxTable table = new AppxTable(d, x, y, w, h);
		List<Integer> at = new ArrayList<Integer>();
		// "0,10,25" with width 40 makes columns 0-10, 10-25 and 25-40; entries that are not
		// numbers are dropped.
		for (String s : stops.split(","))
			try {
				at.add(Integer.valueOf(s.trim()));
			} catch (NumberFormatException e) {
				// not a stop
			}
		// With no usable stop, a single column spans the whole width.
		if (at.isEmpty())
			at.add(0);
		for (int i = 0; i < at.size(); i++) {
			int stop = i + 1 < at.size() ? at.get(i + 1) : w;
			// A stop not above the previous one makes no column.
			if (stop > at.get(i))
				table.addAppxColumn(at.get(i), stop);
		}
		table.buildTable();
		return table;
	}

	/** Event thread: an engine button (command 75); a label-type one sends nothing. */
	private MenuButton makeButton(MButton.Item item) {
		MenuButton b = new MenuButton();
		// 1-based wire position to 0-based; zero rows becomes one.
		b.initControl(view.display, item.col - 1, item.row - 1, item.cols, Math.max(item.rows, 1), false);
		b.setWidgetType(item.widget);
		b.setText(item.label == null ? "" : item.label);
		// The option travels as the action command's text, e.g. 12 as "12".
		b.setActionCommand(Integer.toString(item.option));
		if (item.widget != MenuButton.WIDGET_TYPE_LABEL)
			b.addActionListener(e -> view.bufferAppxEvent(e));
		if (item.image != null && item.image.indexOf('|') > 0) {
			imageNames.put(b, item.image);
			toLoad.add(b);
		}
		return b;
	}

	/* ------------------------------------------------------------------ engine commands */

	public void addMenu(TMenu menu) {
		menus.addElement(menu);
		menusDirty = true;
	}

	public void updateLangId(TUpdateLangId lang) {
		langId = lang;
	}

	public void setProcId(String pid) {
		procId = pid;
	}

	/** Open the About window: the client version and the engine's process id. */
	public void showAbout() {
		edt(() -> {
			// Only one About window is open at a time.
			if (about != null)
				about.dispose();
			about = new AboutDialog();
			about.setServerPid(procId);
			about.showIt();
		});
	}

	/** Open a URL: with the -shell command, else the desktop browser, else a window of our own. */
	public void loadUrl(final String url) {
		if (url == null || url.trim().length() == 0)
			return;
		String shell = view == null ? null : view.getShellCmd();
		try {
			if (shell != null && shell.trim().length() > 0) {
				// The shell string is split on whitespace with no quoting: "viewer -new" and URL u
				// run as [viewer, -new, u].
				List<String> cmd = new ArrayList<String>(Arrays.asList(shell.trim().split("\\s+")));
				cmd.add(url.trim());
				// The process is started but not waited for, and its output is not read.
				new ProcessBuilder(cmd).start();
				return;
			}
		} catch (Exception e) {
			System.err.println("Document.loadUrl() shell: " + e);
		}
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url.trim()));
				return;
			}
		} catch (Exception e) {
			System.err.println("Document.loadUrl() browser: " + e);
		}
		// The last resort is a window of our own, which a headless JVM never gets.
		if (view == null || GraphicsEnvironment.isHeadless())
			return;
		SwingUtilities.invokeLater(() -> {
			JFrame frame = new JFrame(url);
			AppxHtmlArea area = new AppxHtmlArea(view.display, 0, 0, siz.width, siz.height);
			area.setAppxText(url.trim());
			frame.getContentPane().add(area);
			frame.setSize(640, 480);
			frame.setVisible(true);
		});
	}

	/** The lists go to the data palette that asked for them. */
	public void loadAppList(final Vector list) {
		if (view != null && view.palette != null && list != null)
			SwingUtilities.invokeLater(() -> view.palette.loadAppList(list));
	}

	public void loadFileList(final Vector list) {
		if (view != null && view.palette != null && list != null)
			SwingUtilities.invokeLater(() -> view.palette.loadFileList(list));
	}

	public void loadFieldList(final Vector list) {
		if (view != null && view.palette != null && list != null)
			SwingUtilities.invokeLater(() -> view.palette.loadFieldList(list));
	}

	/* ------------------------------------------------------------------ local objects */

	/**
	 * Instantiate the class the engine names (a public constructor taking its arguments), hand an
	 * AppxExtension this document and a new handle, and reply the handle, or an error code.
	 */
	public void createLocalObject(final TCreateObject request) {
		try {
			// Arguments are read on this thread; only the class lookup and construction run on the
			// event thread.
			final List<Object> args = arguments(request.getArgCount(), request::getArgument);
			Object handle = callOnEdt(() -> {
				Class<?> cls = Class.forName(request.getClassName());
				Object obj = null;
				// The first public constructor that fits wins. getConstructors has no fixed order,
				// so with two that fit either may be chosen.
				for (Constructor<?> k : cls.getConstructors()) {
					Object[] params = fit(k.getParameterTypes(), args);
					if (params != null) {
						obj = k.newInstance(params);
						break;
					}
				}
				if (obj == null)
					throw new NoSuchMethodException(cls.getName() + " with " + args.size() + " arguments");
				// Handles start at 1 and are never reused; 0 is left for a failed create.
				int h = ++lastHandle;
				// The document and handle are handed over before the engine learns the handle.
				if (obj instanceof AppxExtension) {
					((AppxExtension) obj).setDocument(this);
					((AppxExtension) obj).setHandle(h);
				}
				objects.put(h, obj);
				return h;
			});
			request.setReturnHandle(((Integer) handle).intValue());
			request.setReturnError(0);
		} catch (Exception e) {
			System.err.println("Document.createLocalObject(" + request.getClassName() + "): " + e);
			request.setReturnHandle(0);
			request.setReturnError(OBJ_ERR_CREATE);
		}
	}

	/**
	 * Call the public method of that name and argument count on the object, on the event thread,
	 * and reply its return value; on failure the error code with an empty value.
	 */
	public void invokeLocalMethod(TInvokeMethod request) {
		// The error code advances as the call gets further: no object, no fitting method, then the
		// call itself failed.
		int error = OBJ_ERR_HANDLE;
		try {
			final Object obj = objects.get(request.getHandle());
			if (obj != null) {
				error = OBJ_ERR_METHOD;
				List<Object> args = arguments(request.getArgCount(), request::getArgument);
				// Among methods with the same name and count, the first whose types fit is used,
				// in the unspecified getMethods order.
				for (Method m : obj.getClass().getMethods()) {
					Object[] params = m.getName().equals(request.getMethodName())
							? fit(m.getParameterTypes(), args) : null;
					if (params != null) {
						error = OBJ_ERR_INVOKE;
						// Runs on the event thread and waits. An exception from the method arrives
						// unwrapped from InvocationTargetException.
						request.setReturnArg(callOnEdt(() -> m.invoke(obj, params)));
						return;
					}
				}
			}
		} catch (Exception e) {
			System.err.println("Document.invokeLocalMethod(" + request.getMethodName() + "): " + e);
		}
		request.setReturnArg("");
		request.setReturnError(error);          // after setReturnArg, which clears it
	}

	public void destroyLocalObject(TDestroyObject request) {
		final Object obj = objects.remove(request.getHandle());
		// Removed before cleanup, so later invokes with this handle get OBJ_ERR_HANDLE.
		if (obj instanceof AppxExtension)
			edt(() -> ((AppxExtension) obj).cleanup());
		// A destroyed object that held the focus gives it back.
		if (obj != null && obj == focusObject)
			setUserObjectHasFocus(false);
	}

	/** A local object (a scan list, say) takes the focus, or gives it back. */
	public void setUserObjectHasFocus(AppxExtension obj, boolean focus) {
		focusObject = focus ? obj : null;
		userObjectFocus = focus;
	}

	public void setUserObjectHasFocus(boolean focus) {
		// With focus true the last focus object is kept; with false it is dropped.
		setUserObjectHasFocus(focus ? focusObject : null, focus);
	}

	/** @return true while a local object holds the focus */
	public boolean hasUserObjectFocus() {
		return userObjectFocus;
	}

	public void fireObjectEvent(int handle, int code) {
		if (io != null)
			io.fireObjectEvent(handle, code);
	}

	private static List<Object> arguments(int count, java.util.function.IntFunction<Object> arg) {
		List<Object> args = new ArrayList<Object>();
		for (int i = 0; i < count; i++)
			args.add(arg.apply(i));
		return args;
	}

	/**
	 * The engine's arguments for these parameter types: an Integer for int or Integer, a String
	 * (or an Integer as text) for String; null when they do not fit.
	 */
	private static Object[] fit(Class<?>[] types, List<Object> args) {
		if (types.length != args.size())
			return null;
		Object[] params = new Object[types.length];
		// null fits any object type, and a String parameter also takes an Integer as its text,
		// e.g. 7 as "7".
		for (int i = 0; i < types.length; i++) {
			Object a = args.get(i);
			if (types[i] == int.class) {
				// An int parameter takes only an Integer; null would fail on unboxing.
				if (!(a instanceof Integer))
					return null;
				params[i] = a;
			} else if (a == null || types[i].isInstance(a))
				params[i] = a;
			else if (types[i] == String.class)
				params[i] = a.toString();
			else
				return null;
		}
		return params;
	}

	/* ------------------------------------------------------------------ threads */

	/** Run on the event thread and wait; an exception is logged. */
	private static void edt(Runnable task) {
		// The exception is logged and swallowed, so one failing step of update() does not stop the
		// next.
		try {
			callOnEdt(() -> {
				task.run();
				return null;
			});
		} catch (Exception e) {
			System.err.println("Document: " + e);
			e.printStackTrace();
		}
	}

	/** Run on the event thread, wait, and give back the result or throw the task's exception. */
	private static Object callOnEdt(Callable<Object> task) throws Exception {
		FutureTask<Object> future = new FutureTask<Object>(task);
		// Already on the event thread: run in place, since invokeAndWait throws when called from
		// there.
		if (SwingUtilities.isEventDispatchThread())
			future.run();
		else
			SwingUtilities.invokeAndWait(future);
		try {
			return future.get();
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			// Reflection wraps the task's real exception in InvocationTargetException; unwrapping
			// lets callers log the cause.
			if (cause instanceof InvocationTargetException && cause.getCause() != null)
				cause = cause.getCause();
			// An Error from the task is rethrown wrapped in the ExecutionException.
			throw cause instanceof Exception ? (Exception) cause : e;
		}
	}
}
