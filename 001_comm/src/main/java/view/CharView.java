package view;

import comm.TMenu;
import comm.TShow;
import comm.msg.MDisplay;
import comm.msg.MMnu;

import doc.Document;
import doc.Globals;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The main window of the client: the Display with the engine's screen, a status line, a menu bar
 * (the engine's menus plus Tools and Help) and a toolbar. In an applet started with "embed" the
 * window stays hidden and its content goes into the applet.
 *
 * It also is the way in for the user's options: bufferAppxEvent sends an option to the engine
 * through the Document, or keeps it as typeahead while the Document is locked.
 */
public class CharView extends JFrame
{
	/** Option codes the client handles itself (AppxButton DATE, COLOR, FILE). */
	public static final int OPT_DATE = 30000, OPT_COLOR = 30001, OPT_FILE = 30002;

	/** 1 when running in a Netscape browser, else 0 (set by AppxMain). */
	public static int browserID = 0;

	public Document document;
	public Display display;
	/** The data palette last opened; list answers go to it. */
	public DataPalette palette;
	/** Path prefix of the client's images. */
	public String theme = "images/";
	/** Set by AppxMain once logged in; before that the fields move the screen cursor with the caret. */
	public boolean guiEnabled = false;
	/** Descent of the standard font, set by the Display. */
	public int charDescent;
	/** The control that has the focus, set by the controls themselves. */
	public Component currentComponent;
	/** Whether a field selects its whole text when it gets the focus. */
	public boolean autoSelect = true;
	/** The -optkey key name (e.g. "HOME", empty when none) and its KeyEvent code. */
	public String optionSpecialKey = "";
	public int optionSpecialKeyId = KeyEvent.VK_UNDEFINED;
	/** Font of the option numbers on buttons, shown when optNumEnabled. */
	public Font footnoteFont = new Font(Font.SANS_SERIF, Font.PLAIN, 9);
	public boolean optNumEnabled = false;
	public Color buttonBgColor = new Color(204, 204, 204);
	public Color buttonFgColor = Color.black;
	/** Icons; null when their image file is not there. */
	public ImageIcon errorIcon, fileNoneIcon, fileDiskIcon, fileMemIcon, alphaIcon, numericIcon, dateIcon;
	/** The shell command Document.loadUrl starts a URL with; null for the default. */
	public String shellCmd;

	/** Colours of the grid, the boxes and the applet; set by the setColor methods. */
	Color colorStdFg = Color.black;
	Color colorStdBg = new Color(224, 224, 224);
	Color colorBoldFg = new Color(0, 0, 160);
	Color colorEditBg = Color.white;
	Color colorFrameFg = new Color(64, 64, 64);
	Color colorFrameBg = new Color(176, 192, 222);
	Color colorWindowBg = new Color(240, 240, 240);
	Color colorAppletBg = new Color(224, 224, 224);
	/** 2 for smooth scaling of images, else fast. */
	int imageScaleQuality = 1;

	private final JApplet applet;
	private final boolean embedded;
	private final JPanel content;
	private final JStatusBar statusBar;
	private final JMenuBar menuBar;
	private Action aboutAction, paletteAction;
	private String statusText = "";
	private String look = "java";
	/** Options the user gave while the Document was locked, oldest first. */
	private final Vector<Integer> typeahead = new Vector<>();
	/** Set once the constructor has built the window; later menu rebuilds go to the event thread. */
	private boolean built = false;

	public CharView(Document doc, JApplet app, Globals glob)
	{
		this(doc, app, false, glob);
	}

	/**
	 * @param doc   the Document of the session; it is told about this view first.
	 * @param app   the applet, or null for a standalone client.
	 * @param embed true to put the content into the applet instead of this window.
	 * @param glob  the session's globals (paths of the caches; the view itself needs none).
	 */
	public CharView(Document doc, JApplet app, boolean embed, Globals glob)
	{
		super("APPX");
		document = doc;
		document.registerView(this);
		applet = app;
		// embed without an applet falls back to this window.
		embedded = embed && app != null;
		// Installed before any component is made, so the components of this window come after the
		// manager and its traversal policy applies to them.
		AppxFocusManager.install();
		loadIcons();

		display = new Display(this);
		display.setBackground(colorStdBg);
		statusBar = new JStatusBar();
		statusBar.addPane("", JStatusBar.LEFT | JStatusBar.IN);
		statusBar.setStretchedPane(0);

		aboutAction = new AbstractAction("About", loadIcon(theme + "about.gif"))
		{
			public void actionPerformed(ActionEvent e) { document.showAbout(); }
		};
		aboutAction.putValue(Action.SHORT_DESCRIPTION, "About APPX");
		paletteAction = new AbstractAction("Data Palette", loadIcon(theme + "palette.gif"))
		{
			public void actionPerformed(ActionEvent e) { showPalette(); }
		};
		paletteAction.putValue(Action.SHORT_DESCRIPTION, "Open the data palette");
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.add(paletteAction).setFocusable(false);
		toolBar.add(aboutAction).setFocusable(false);
		menuBar = new JMenuBar();
		// Runs here on the constructing thread, since built is still false. The two actions it
		// adds must already exist.
		rebuildMenus();

		content = new JPanel(new BorderLayout());
		content.setBackground(colorAppletBg);
		if (!hasParameter("hideToolbar"))
			content.add(toolBar, BorderLayout.NORTH);
		content.add(display, BorderLayout.CENTER);
		content.add(statusBar, BorderLayout.SOUTH);
		if (embedded)
		{
			applet.getContentPane().setLayout(new BorderLayout());
			applet.getContentPane().add(content, BorderLayout.CENTER);
			if (!hasParameter("hideMenubar"))
				applet.setJMenuBar(menuBar);
			applet.validate();
		}
		else
		{
			setContentPane(content);
			if (!hasParameter("hideMenubar"))
				setJMenuBar(menuBar);
			// Closing the window of an applet only hides it and leaves the browser's JVM running.
			setDefaultCloseOperation(app == null ? JFrame.EXIT_ON_CLOSE : JFrame.HIDE_ON_CLOSE);
			pack();
			setLocationRelativeTo(null);
		}
		// From here on, menu rebuilds from other threads are passed to the event thread.
		built = true;
	}

	/** Whether a start parameter is given (AppxMain's table may not exist yet). */
	private static boolean hasParameter(String name)
	{
		// AppxMain's parameter table can still be null when the view is built.
		return(AppxMain.params != null && AppxMain.getParameter(name) != null);
	}

	private void loadIcons()
	{
		errorIcon = loadIcon(theme + "error.gif");
		fileNoneIcon = loadIcon(theme + "filenone.gif");
		fileDiskIcon = loadIcon(theme + "filedisk.gif");
		fileMemIcon = loadIcon(theme + "filemem.gif");
		alphaIcon = loadIcon(theme + "alpha.gif");
		numericIcon = loadIcon(theme + "numeric.gif");
		dateIcon = loadIcon(theme + "date.gif");
	}

	/**
	 * Load an image file as an icon: a file of that path, else a resource on the class path.
	 * @return the icon, or null when there is no readable image by that name.
	 */
	public ImageIcon loadIcon(String name)
	{
		if (name == null || name.length() == 0)
			return(null);
		try
		{
			ImageIcon icon = null;
			// A file at that path wins over a class path resource of the same name.
			if (new File(name).isFile())
				icon = new ImageIcon(name);
			else
			{
				// A leading slash makes the name absolute from the class path root, not relative
				// to this package.
				URL url = CharView.class.getResource(name.startsWith("/") ? name : "/" + name);
				if (url != null)
					icon = new ImageIcon(url);
			}
			// ImageIcon reports an unreadable image by its load status, not by throwing, so the
			// status and width are checked.
			if (icon != null && icon.getImageLoadStatus() == MediaTracker.COMPLETE && icon.getIconWidth() > 0)
				return(icon);
		}
		catch (Exception e)
		{
			// An unreadable image counts as a missing one.
		}
		return(null);
	}

	private Image loadImage(String name)
	{
		ImageIcon icon = loadIcon(name);
		return(icon == null ? null : icon.getImage());
	}

	/* ------------------------------------------------------------------ window */

	/**
	 * Repaint the window and, for an embedded view, its content in the applet.
	 */
	public void repaint()
	{
		super.repaint();
		// content is null while the JFrame constructor runs, and repaint can be called then.
		if (content != null)
			content.repaint();
	}

	/**
	 * An embedded view shows or hides its content in the applet; the window itself stays hidden.
	 */
	public void setVisible(boolean visible)
	{
		if (embedded)
		{
			content.setVisible(visible);
			applet.validate();
			applet.repaint();
		}
		else
			super.setVisible(visible);
	}

	/**
	 * The menu bar in use: the applet's for an embedded view.
	 */
	public JMenuBar getJMenuBar()
	{
		return(embedded ? applet.getJMenuBar() : super.getJMenuBar());
	}

	/** Owner for the dialogs of the view. */
	private Component dialogOwner()
	{
		// An embedded view's window stays hidden, so dialogs are placed over the applet.
		return(embedded ? applet : this);
	}

	/** Size the window (or the applet's content) to the display again. */
	private void relayout()
	{
		display.refresh();
		if (embedded)
			applet.validate();
		else
			pack();
	}

	/**
	 * Whether the window of the view is the active one.
	 */
	public boolean isWindowActive()
	{
		Window w = embedded ? SwingUtilities.getWindowAncestor(applet) : this;
		// An applet outside any window counts as active.
		return(w == null || w.isActive());
	}

	public void beep()
	{
		Toolkit.getDefaultToolkit().beep();
	}

	/* ------------------------------------------------------------------ status line */

	public void setStatusText(String text)
	{
		setStatusText(text, 0);
	}

	/**
	 * Show a text in the status line with a progress slider filled to pct percent (0: none).
	 */
	public void setStatusText(String text, int pct)
	{
		statusText = text == null ? "" : text;
		// Dark blue marks text shown with a progress slider.
		Color fg = pct > 0 ? new Color(0, 0, 128) : Color.black;
		statusBar.setPaneText(0, statusText, fg, statusBar.getBackground(), pct);
	}

	public String getStatusText()
	{
		return(statusText);
	}

	/* ------------------------------------------------------------------ menus */

	/**
	 * Build the menu bar again: the engine's menus (document.menus), then Tools and Help.
	 * Runs on the event thread.
	 */
	public void rebuildMenus()
	{
		if (built && !SwingUtilities.isEventDispatchThread())
		{
			// Swing components are changed on the event thread only, so a call from the comm
			// thread is queued there.
			SwingUtilities.invokeLater(this::rebuildMenus);
			return;
		}
		menuBar.removeAll();
		if (document.menus != null)
			for (TMenu m : new Vector<TMenu>(document.menus))
				menuBar.add(makeMenu(m));
		JMenu tools = new JMenu("Tools");
		tools.setMnemonic('T');
		tools.add(paletteAction);
		menuBar.add(tools);
		JMenu help = new JMenu("Help");
		help.setMnemonic('H');
		help.add(aboutAction);
		menuBar.add(help);
		menuBar.revalidate();
		menuBar.repaint();
	}

	/**
	 * A menu of the engine. Each item sends its command as the option; an item whose command is
	 * no number is disabled, and an empty or "-" label makes a separator.
	 */
	private JMenu makeMenu(TMenu m)
	{
		String label = m.getLabel();
		JMenu menu = new JMenu(label != null ? label : "Menu " + m.getMenuNo());
		// A shortcut of NUL or blank means no mnemonic.
		if (m.getShortcut() > ' ')
			menu.setMnemonic(m.getShortcut());
		menu.setEnabled(m.getMenuUse());
		Enumeration items = m.getMenuItems();
		while (items != null && items.hasMoreElements())
		{
			MMnu mnu = (MMnu)items.nextElement();
			String text = mnu.label == null ? "" : mnu.label.trim();
			if (text.length() == 0 || text.equals("-"))
			{
				menu.addSeparator();
				continue;
			}
			JMenuItem item = new JMenuItem(text);
			if (mnu.shortcut > ' ')
				item.setMnemonic(mnu.shortcut);
			// bufferAppxEvent parses this command as the option. A negative option leaves the item
			// disabled.
			item.setActionCommand(Integer.toString(mnu.option()));
			item.setEnabled(mnu.option() >= 0);
			item.addActionListener(this::bufferAppxEvent);
			menu.add(item);
		}
		return(menu);
	}

	private void showPalette()
	{
		// A palette that was disposed is replaced by a new one.
		if (palette == null || !palette.isDisplayable())
			palette = new DataPalette(this);
		palette.setVisible(true);
		palette.toFront();
	}

	/* ------------------------------------------------------------------ data palette lists */

	/**
	 * Ask the engine for its applications; the list goes to this palette.
	 */
	public void getAppList(DataPalette dp)
	{
		// The palette is set before the request, so the engine's answer goes to this palette.
		palette = dp;
		if (document.io != null)
			document.io.getAppList();
	}

	public void getFileList(DataPalette dp, String app)
	{
		palette = dp;
		if (document.io != null)
			document.io.getFileList(app);
	}

	/**
	 * Ask for the fields of a file; a file of 8 blanks asks for the work fields.
	 */
	public void getFieldList(DataPalette dp, String app, String file)
	{
		palette = dp;
		if (document.io != null)
			document.io.getFieldList(app, file);
	}

	/* ------------------------------------------------------------------ screens and the cursor */

	/**
	 * A new session has been attached: forget the typeahead and the focus of the old one.
	 */
	public void newConnection()
	{
		// Options typed for the old session must not be sent to the new one.
		typeahead.clear();
		currentComponent = null;
		// Layout goes to the event thread.
		SwingUtilities.invokeLater(this::relayout);
	}

	/**
	 * Show the screen the Document has just taken in (event thread): no more splash, the painter
	 * on or off by the SHOW mode, the controls laid out, the cursor and the focus where the engine
	 * put them.
	 */
	public void showScreen()
	{
		display.hideSplash();
		MDisplay d = document.display;
		if (d != null)
			display.setIlfEditor((d.mode & TShow.M_PAINT) != 0);
		display.refresh();
		if (d != null)
			putCursor(d.col - 1, d.row - 1, !display.isIlfEditor() && !document.hasUserObjectFocus());
		repaint();
	}

	public void putCursor(int x, int y)
	{
		putCursor(x, y, false);
	}

	/**
	 * Move the screen cursor to a 0-based cell.
	 * @param focus also give the focus to the control there (or the first one, or the AppxFocus).
	 */
	public void putCursor(int x, int y, boolean focus)
	{
		display.moveCursor(x, y);
		if (focus)
			display.focusAt(x, y);
	}

	public JButton getDefaultButton()
	{
		return(display.defaultButton);
	}

	/* ------------------------------------------------------------------ options */

	/**
	 * Take an option from a control, a button, a menu item or a key: its action command is the
	 * option number. The chooser options are handled here; any other goes to the engine as the
	 * SHOW reply, or waits as typeahead while the Document is locked (or older typeahead waits).
	 */
	public void bufferAppxEvent(ActionEvent evt)
	{
		int option;
		try
		{
			// A command that is no number is reported and dropped. A null command throws
			// NullPointerException, which the catch also takes.
			option = Integer.parseInt(evt.getActionCommand().trim());
		}
		catch (RuntimeException e)
		{
			System.err.println("CharView.bufferAppxEvent(): no option in " + evt.getActionCommand());
			return;
		}
		switch (option)
		{
			case OPT_DATE:
				chooseDate(fieldFor(evt.getSource()));
				return;
			case OPT_COLOR:
				chooseColor(fieldFor(evt.getSource()));
				return;
			case OPT_FILE:
				chooseFile(fieldFor(evt.getSource()));
				return;
		}
		// Holding syncLock keeps the lock state from changing between the check in sendTypeahead
		// and the send.
		synchronized (document.syncLock)
		{
			// Added before sending, so the oldest option goes first. With typeahead [5] and a new
			// 7, 5 is sent and 7 waits.
			typeahead.addElement(option);
			sendTypeahead();
		}
	}

	/**
	 * The engine waits for input again: send the oldest typeahead option, if any. Called by the
	 * comm thread; the option goes out on the event thread, after the new screen is shown.
	 */
	public void processTypeaheadBuffer()
	{
		if (!typeahead.isEmpty())
			SwingUtilities.invokeLater(() -> {
				synchronized (document.syncLock)
				{
					sendTypeahead();
				}
			});
	}

	/** Send the oldest typeahead option while the Document is unlocked; the caller holds syncLock. */
	private void sendTypeahead()
	{
		if (!Document.locked && !typeahead.isEmpty())
			document.sendShowReply(typeahead.remove(0));
	}

	/**
	 * The field a chooser button belongs to: the button's own field, the control left of the
	 * button, or else the current field.
	 */
	private AppxControl fieldFor(Object source)
	{
		if (source instanceof AppxButton)
		{
			AppxButton b = (AppxButton)source;
			if (b.getField() != null)
				return(b.getField());
			Point p = b.getCellLocation();
			// findControl takes the row first. p.x - 1 is the cell left of the button.
			Component c = p == null ? null : document.findControl(p.y, p.x - 1);
			// Guards against finding the button itself at that cell.
			if (c instanceof AppxControl && c != b)
				return((AppxControl)c);
		}
		return(currentComponent instanceof AppxControl ? (AppxControl)currentComponent : null);
	}

	/**
	 * Pick a date for a date field; the engine formats it (set field at the field's cell).
	 */
	private void chooseDate(AppxControl field)
	{
		if (field == null || field.getCellBounds() == null || document.io == null)
		{
			beep();
			return;
		}
		Calendar cal = Calendar.getInstance();
		byte[] raw = field instanceof AppxField ? ((AppxField)field).getRawDate() : null;
		// new String uses the platform's default charset for the raw bytes.
		String rawText = raw == null ? "" : new String(raw).trim();
		// Only 8 digits in YYYYMMDD form preset the spinner; anything else starts at today.
		if (rawText.matches("\\d{8}"))
			cal.set(Integer.parseInt(rawText.substring(0, 4)), Integer.parseInt(rawText.substring(4, 6)) - 1,
					Integer.parseInt(rawText.substring(6, 8)));
		JSpinner spinner = new JSpinner(new SpinnerDateModel(cal.getTime(), null, null, Calendar.DAY_OF_MONTH));
		spinner.setEditor(new JSpinner.DateEditor(spinner, "yyyy-MM-dd"));
		if (JOptionPane.showConfirmDialog(dialogOwner(), spinner, "Choose a date",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
			return;
		cal.setTime((Date)spinner.getValue());
		byte[] rawDate = String.format("%04d%02d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DAY_OF_MONTH)).getBytes();
		if (field instanceof AppxField)
			((AppxField)field).setRawDate(rawDate);
		Rectangle r = field.getCellBounds();
		// The engine's cells are 1-based, so cell (x,y) of the field becomes column x+1, row y+1.
		document.io.formatDate(r.y + 1, r.x + 1, rawDate);
	}

	/**
	 * Pick a colour for a colour field; it goes into the field as RRGGBB hex.
	 */
	private void chooseColor(AppxControl field)
	{
		if (field == null)
		{
			beep();
			return;
		}
		Color initial = parseColor(field.getAppxText());
		Color c = JColorChooser.showDialog(dialogOwner(), "Choose a color", initial != null ? initial : Color.white);
		if (c != null)
			putIntoField(field, String.format("%06X", c.getRGB() & 0xFFFFFF));
	}

	/**
	 * Pick a file for a file field; its path goes into the field.
	 */
	private void chooseFile(AppxControl field)
	{
		if (field == null)
		{
			beep();
			return;
		}
		JFileChooser chooser = new JFileChooser();
		String current = field.getAppxText() == null ? "" : field.getAppxText().trim();
		// A blank field leaves the chooser in its default directory.
		if (current.length() > 0)
			chooser.setSelectedFile(new File(current));
		if (chooser.showOpenDialog(dialogOwner()) == JFileChooser.APPROVE_OPTION)
			putIntoField(field, chooser.getSelectedFile().getPath());
	}

	/** Set a field's text as the user's own change, so the SHOW reply takes it. */
	private void putIntoField(AppxControl field, String text)
	{
		field.setAppxText(text);
		// setAppxText clears touched, so touched has to be set after it.
		field.setTouched(true);
	}

	/**
	 * Whether a key is the language's "yes" letter, in either case.
	 */
	public boolean isLogYes(byte b)
	{
		return(sameLetter(b, document.langId == null ? 'Y' : (char)document.langId.ucsYes, 'Y'));
	}

	/**
	 * Whether a key is the language's "no" letter, in either case.
	 */
	public boolean isLogNo(byte b)
	{
		return(sameLetter(b, document.langId == null ? 'N' : (char)document.langId.ucsNo, 'N'));
	}

	private static boolean sameLetter(byte b, char letter, char dflt)
	{
		// A 0 letter in the language falls back to the default letter.
		char l = letter == 0 ? dflt : letter;
		// The mask keeps bytes above 127 from turning negative. Byte -55 becomes char 201.
		return(Character.toUpperCase((char)(b & 0xFF)) == Character.toUpperCase(l));
	}

	/* ------------------------------------------------------------------ settings */

	public void setFixedFont()
	{
		display.setStdFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
		relayout();
	}

	public void setPropFont()
	{
		display.setStdFont(new Font(Font.SANS_SERIF, Font.PLAIN, 13));
		relayout();
	}

	/**
	 * @param quality 2 scales images smoothly, anything else fast.
	 */
	public void setImageScaleQuality(int quality)
	{
		imageScaleQuality = quality;
		repaint();
	}

	/**
	 * @param mode "tile" paints the tiles behind the grid; anything else the plain background.
	 */
	public void setBaseMode(String mode)
	{
		display.tileMode = "tile".equalsIgnoreCase(mode);
		repaint();
	}

	/**
	 * The image shown until the first screen; a missing file shows none.
	 */
	public void setSplash(String path)
	{
		display.splash = loadImage(path);
		repaint();
	}

	/**
	 * @param mode "tile", "scale" (to the display) or "center" (the default).
	 */
	public void setSplashMode(String mode)
	{
		display.splashMode = mode == null ? "center" : mode;
		repaint();
	}

	public void clearTiles()
	{
		display.tiles.clear();
		repaint();
	}

	/**
	 * Add a background tile.
	 * @return false when the image cannot be read.
	 */
	public boolean addTile(String path)
	{
		Image img = loadImage(path);
		if (img == null)
			return(false);
		display.tiles.addElement(img);
		repaint();
		return(true);
	}

	/**
	 * A colour parameter: a name of the standard colours (e.g. "blue", "lightGray"), RRGGBB hex,
	 * "#RRGGBB", "0xRRGGBB" or a decimal RGB number.
	 * @return the colour, or null for null or a value that is none of these.
	 */
	static Color parseColor(String s)
	{
		if (s == null || s.trim().length() == 0)
			return(null);
		s = s.trim();
		// Colour names are checked before hex, so a name that also reads as hex is taken as the
		// name.
		for (int i = 0; i < Display.COLOR_NAMES.length; i++)
			if (Display.COLOR_NAMES[i].equalsIgnoreCase(s))
				return(Display.STD_COLORS[i]);
		try
		{
			// Six bare hex digits are parsed with radix 16, because Color.decode would read
			// "123456" as the decimal 123456.
			if (s.matches("[0-9a-fA-F]{6}"))
				return(new Color(Integer.parseInt(s, 16)));
			return(Color.decode(s));
		}
		catch (NumberFormatException e)
		{
			System.err.println("CharView: not a colour: " + s);
			return(null);
		}
	}

	/** The new colour, or the old one when the parameter gives none. */
	private Color color(String value, Color old)
	{
		Color c = parseColor(value);
		repaint();
		return(c != null ? c : old);
	}

	public void setColorStdFg(String c) { colorStdFg = color(c, colorStdFg); }
	public void setColorBoldFg(String c) { colorBoldFg = color(c, colorBoldFg); }
	public void setColorEditBg(String c) { colorEditBg = color(c, colorEditBg); }
	public void setColorFrameFg(String c) { colorFrameFg = color(c, colorFrameFg); }
	public void setColorFrameBg(String c) { colorFrameBg = color(c, colorFrameBg); }
	public void setColorWindowBg(String c) { colorWindowBg = color(c, colorWindowBg); }
	public void setColorButtonFg(String c) { buttonFgColor = color(c, buttonFgColor); }
	public void setColorButtonBg(String c) { buttonBgColor = color(c, buttonBgColor); }

	public void setColorStdBg(String c)
	{
		colorStdBg = color(c, colorStdBg);
		// The display's background is set here. The other colours take effect when they are next
		// painted.
		display.setBackground(colorStdBg);
	}

	public void setColorAppletBg(String c)
	{
		colorAppletBg = color(c, colorAppletBg);
		content.setBackground(colorAppletBg);
		if (applet != null)
			applet.getContentPane().setBackground(colorAppletBg);
	}

	public void setShellCmd(String cmd)
	{
		shellCmd = cmd;
	}

	public String getShellCmd()
	{
		return(shellCmd);
	}

	/**
	 * The -optkey key, by its KeyEvent name without "VK_" (e.g. "HOME", "F12"); pressing it sends
	 * option 998. Null or an unknown name leaves no special key.
	 */
	public void setOptKey(String key)
	{
		// Reset first, so a bad name also clears an earlier key.
		optionSpecialKey = "";
		optionSpecialKeyId = KeyEvent.VK_UNDEFINED;
		if (key == null || key.trim().length() == 0)
			return;
		String name = key.trim().toUpperCase();
		if (name.startsWith("VK_"))
			name = name.substring(3);
		// KeyStroke.getKeyStroke parses a key name such as "HOME" and gives null for a name it
		// does not know.
		KeyStroke ks = KeyStroke.getKeyStroke(name);
		if (ks == null || ks.getKeyCode() == KeyEvent.VK_UNDEFINED)
		{
			System.err.println("CharView.setOptKey(): unknown key " + key);
			return;
		}
		optionSpecialKey = name;
		optionSpecialKeyId = ks.getKeyCode();
	}

	/**
	 * The look: "java" and "web" use the Metal look, "windows" the Windows look where there is
	 * one, else the system look.
	 */
	public void setLook(String newLook)
	{
		look = newLook == null ? "java" : newLook.trim().toLowerCase();
		try
		{
			// The Windows look class exists only on Windows. Elsewhere it throws, and the system
			// look is used.
			if (isWindowsLook())
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			else
				UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		}
		catch (Exception e)
		{
			try
			{
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}
			catch (Exception e2)
			{
				System.err.println("CharView.setLook(): " + e2);
			}
		}
		// Components that already exist only take the new look when their trees are updated. The
		// palette is a window of its own.
		SwingUtilities.updateComponentTreeUI(this);
		if (embedded)
			SwingUtilities.updateComponentTreeUI(applet);
		if (palette != null)
			SwingUtilities.updateComponentTreeUI(palette);
		// The new look can change component sizes, so the window is laid out again.
		relayout();
	}

	public boolean isWebLook()
	{
		return(look.equals("web"));
	}

	public boolean isWindowsLook()
	{
		return(look.equals("windows"));
	}
}
