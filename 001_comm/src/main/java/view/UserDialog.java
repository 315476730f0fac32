/*
 * Shows the login window for the client and turns what the user enters into a connection attempt.
 * The constructor loads cached values from a properties file and fills each field from the static
 * `AppxMain` values where those are set. It builds Local, Remote and Options tabs, with the tabs
 * shown depending on the mode, and then makes the frame visible. A Connect button or Enter in any
 * field runs `LoginActionListener`, which checks the selected tab's fields, copies them into
 * `AppxMain`'s static fields, saves the cache and calls `program.connect`. The Options radio
 * buttons switch the Swing look and feel through `setLook` and `newLook`.
 */
package view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class UserDialog extends JFrame
  implements ItemListener, ActionListener, ChangeListener {

	public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/view/UserDialog.java,v 1.15.2.2 2001/11/26 15:33:13 devuser Exp $";

	/**
	 * Controller that receives the look changes and performs the connection; `connect` is handed
	 * this dialog.
	 */
	protected AppxMain program;

	protected JTextField pathname;
	protected JTextField username;
	protected JPasswordField password;
	protected JTextField remotehost;
	protected JTextField portid;
	protected JLabel msg;
	private JRadioButton javLook;
	private JRadioButton webLook;
	private JRadioButton winLook;
	private ButtonGroup bGroup;
	private GridBagLayout remLayout;
	private GridBagLayout locLayout;
	/**
	 * One constraints object shared by every `addComponent` call. `GridBagLayout.setConstraints`
	 * stores a copy, so mutating it for the next component does not disturb earlier ones.
	 */
	private GridBagConstraints c;
	private String lookString = null;
	/**
	 * Refers to this frame so the inner listener classes can pass it as a dialog parent and to
	 * `connect`.
	 */
	protected UserDialog ud;
	protected JTabbedPane tPane;
	private JPanel bPanel;
	private JPanel remPanel;
	private JPanel locPanel;
	private JPanel cPanel;
	private String connType;
	private JButton lConn;
	private JButton rConn;
	/**
	 * Login cache read in the constructor and rewritten on each connect attempt, except when
	 * running as an applet.
	 */
	protected Properties props;
	/**
	 * Relative name, so the file is resolved against the process working directory.
	 */
	protected String propsFile = "login.ini";

	/**
	 * Lets the user pick the local engine with a file chooser. Cancelling or closing the chooser
	 * leaves the path field unchanged.
	 */
	private class BrowseActionListener implements ActionListener {
		BrowseActionListener() {
		}
		public void actionPerformed(ActionEvent evt) {
			JFileChooser chooser = new JFileChooser();
			chooser.rescanCurrentDirectory();
			int retVal = chooser.showDialog(ud, "Select");
			if (retVal == JFileChooser.APPROVE_OPTION) {
				pathname.setText(chooser.getSelectedFile().toString());
				pathname.requestFocus();
			}
		}
	}

	/**
	 * Handles both Connect buttons and Enter in any text field. It checks only the fields of the
	 * selected tab and stops at the first empty or invalid one, showing a red message and focusing
	 * that field.
	 */
	private class LoginActionListener implements ActionListener {
		LoginActionListener() {
		}
		public void actionPerformed(ActionEvent evt) {
			boolean connected = false;
			int portnum = 0;

			String title =
				tPane.getTitleAt(tPane.getSelectedIndex());
			// Enter or Connect while the Options tab is showing does nothing.
			if (title.equalsIgnoreCase("Options"))
				return;

			if (pathname.getText().length() == 0
				&& title.equalsIgnoreCase("Local")) {
				msg.setText("APPX Engine Location required");
				msg.setForeground(Color.red);
				pathname.requestFocus();
				repaint();
				return;
			}
			if (username.getText().length() == 0
				&& title.equalsIgnoreCase("Remote")) {
				msg.setText("Login value is required");
				msg.setForeground(Color.red);
				username.requestFocus();
				repaint();
				return;
			}
			if (password.getText().length() == 0
				&& title.equalsIgnoreCase("Remote")) {
				msg.setText("Password value is required");
				msg.setForeground(Color.red);
				password.requestFocus();
				repaint();
				return;
			}
			if (remotehost.getText().length() == 0
				&& title.equalsIgnoreCase("Remote")) {
				msg.setText("Server value is required");
				msg.setForeground(Color.red);
				remotehost.requestFocus();
				repaint();
				return;
			}
			// The port is parsed even when its row is hidden because `AppxMain.port` was preset.
			// In that case the field holds that number as text.
			if (title.equalsIgnoreCase("Remote")) {
				try {
					portnum = Integer.parseInt(portid.getText());
				} catch (NumberFormatException e) {
					msg.setText("Invalid Server Port value");
					msg.setForeground(Color.red);
					portid.requestFocus();
					repaint();
					return;
				}
			}
			// A local login sends the engine path as the user, with fixed placeholder credentials
			// and port 8060.
			if (title.equalsIgnoreCase("Local")) {
				AppxMain.user = pathname.getText();
				AppxMain.pass = "none";
				AppxMain.host = "invoke";
				AppxMain.port = 8060;
			} else {
				AppxMain.user = username.getText();
				AppxMain.pass = new String(password.getText());
				AppxMain.host = remotehost.getText();
				AppxMain.port = portnum;
			}
			// All fields are cached whichever tab is used, so switching tabs later still finds the
			// other tab's values. The password is always stored as an empty string.
			props.put("login.local.localEngine", pathname.getText());
			props.put("login.remote.login", username.getText());
			props.put("login.remote.password", "");
			props.put("login.remote.server", remotehost.getText());
			props.put("login.remote.serverPort", portid.getText());
			props.put("login.tab", title);
			// Failures writing the cache are ignored and the connection attempt still proceeds.
			if (AppxMain.applet == null) {
				try {
					FileOutputStream opS =
						new FileOutputStream(propsFile);
					props.save(
						opS,
						"APPX Java Client Login Parameter Cache");
					opS.close();
				} catch (Exception e) {
				}
			}
			msg.setText("Attempting Connection...");
			msg.setForeground(Color.blue);
			// This runs on the event thread and `connect` blocks it, so the status text is painted
			// synchronously rather than through a queued repaint that would not run until after
			// the call.
			paint(getGraphics());
			connected = program.connect(ud);
			// On success the frame is hidden and released. On failure it stays open and shows the
			// controller's status text in red.
			if (connected) {
				setVisible(false);
				remove(password);
				dispose();
			} else {
				msg.setText(program.getStatusText());
				msg.setForeground(Color.red);
				repaint();
			}
		}
	}

	/**
	 * Bound only to the Cancel button, and it ends the whole JVM rather than just closing the
	 * window.
	 */
	public void actionPerformed(ActionEvent evt) {
		System.exit(0);
	}

	/**
	 * Adds `comp` at grid cell (`x`, `y`), padded and left-aligned, stretching horizontally.
	 * `pane` must use a `GridBagLayout`, or the cast fails.
	 */
	void addComponent(JPanel pane, Component comp, int x, int y) {
		pane.add(comp);
		c.gridx = x;
		c.gridy = y;
		c.ipadx = 6;
		c.insets.top = 2;
		c.insets.bottom = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		((GridBagLayout) pane.getLayout()).setConstraints(comp, c);
	}

	/**
	 * Convenience overload that places a plain label in the cell.
	 */
	void addComponent(JPanel pane, String str, int x, int y) {
		addComponent(pane, new JLabel(str), x, y);
	}

	/**
	 * Every radio-button state change arrives here, but deselect events are ignored, so one click
	 * on a new look causes a single switch.
	 */
	public void itemStateChanged(ItemEvent evt) {
		if (evt.getStateChange() == ItemEvent.SELECTED) {
			String text = ((JRadioButton) evt.getSource()).getText();
			program.setLook(text);
			setLook(text);
		}
	}

	/**
	 * `mode` is "local", "remote" or "both", compared without case. Any other value leaves only
	 * the Options tab.
	 */
	public UserDialog(AppxMain program, String lookAndFeel, String mode) {
		super("APPX Client Login");
		this.program = program;
		ud = this;
		// Applets get only the remote login.
		if (AppxMain.applet != null)
			mode = "remote";
		connType = mode;
		props = new Properties();
		// A missing or unreadable cache file is ignored, and the built-in defaults below are used.
		if (AppxMain.applet == null) {
			try (FileInputStream ipS =
					new FileInputStream(propsFile)) {
				props.load(ipS);
			} catch (Exception e) {
			}
		}
		// Each field prefers the value already set on `AppxMain` and falls back to the cache, then
		// to a default. For example, with `AppxMain.port` 0 and no cached port, the port field
		// shows 8060.
		pathname =
			new JTextField(
				(AppxMain.path != null
					? AppxMain.path
					: props.getProperty("login.local.localEngine", "")),
				20);
		username =
			new JTextField(
				(AppxMain.user != null
					? AppxMain.user
					: props.getProperty("login.remote.login", "")),
				20);
		password =
			new JPasswordField(
				(AppxMain.pass != null
					? AppxMain.pass
					: props.getProperty("login.remote.password", "")),
				20);
		remotehost =
			new JTextField(
				(AppxMain.host != null
					? AppxMain.host
					: props.getProperty("login.remote.server", "")),
				20);
		portid =
			new JTextField(
				(AppxMain.port != 0
					? Integer.toString(AppxMain.port)
					: props.getProperty("login.remote.serverPort","8060")),
				20);

		javLook = new JRadioButton("Java");
		javLook.setMnemonic('J');
		webLook = new JRadioButton("Web");
		webLook.setMnemonic('W');
		winLook = new JRadioButton("Windows");
		winLook.setMnemonic('W');

		bGroup = new ButtonGroup();
		bGroup.add(javLook);
		bGroup.add(webLook);
		bGroup.add(winLook);

		// One listener instance is shared by both Connect buttons and all five text fields.
		LoginActionListener logAct = new LoginActionListener();
		// Preselects the radio button matching the current look. This runs before the item
		// listeners are attached, so it does not trigger a look switch.
		if (AppxMain.look.equalsIgnoreCase("Java"))
			javLook.setSelected(true);
		else if (AppxMain.look.equalsIgnoreCase("Web"))
			webLook.setSelected(true);
		else if (AppxMain.look.equalsIgnoreCase("Windows"))
			winLook.setSelected(true);

		msg = new JLabel(" ");
		msg.setForeground(Color.blue);

		JPanel cp = (JPanel) getContentPane();
		cp.setLayout(new BorderLayout());
		cp.setBorder(new EmptyBorder(5, 5, 5, 5));

		JButton canButton = new JButton("Cancel");
		canButton.setMnemonic('C');
		canButton.addActionListener(this);

		bPanel = new JPanel();
		bPanel.setLayout(new BorderLayout());
		bPanel.setBorder(new EmptyBorder(5, 0, 0, 0));
		bPanel.add("East", canButton);
		bPanel.add("Center", msg);
		cp.add("South", bPanel);

		// Tabbed pane that reports layout failures instead of propagating them
		tPane = new JTabbedPane() {
			public void layout() {
				try {
					super.layout();
				} catch (Exception e) {
					System.err.println(
						"JTabbedPane.layout() exception="
							+ e);
				}
			}
		};
		tPane.addChangeListener(this);

		remPanel = new JPanel();
		locPanel = new JPanel();
		JPanel optPanel = new JPanel();
		optPanel.setLayout(new BorderLayout());

		c = new GridBagConstraints();
		locLayout = new GridBagLayout();
		remLayout = new GridBagLayout();
		remPanel.setLayout(remLayout);
		locPanel.setLayout(locLayout);
		remPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		locPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		optPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		JPanel lbPan = new JPanel();
		lbPan.setLayout(new FlowLayout(FlowLayout.RIGHT));
		lConn = new JButton("Connect");
		lConn.setMnemonic('o');
		lConn.addActionListener(logAct);
		lbPan.add(lConn);
		JPanel lPan = new JPanel();
		lPan.setLayout(new BorderLayout());
		lPan.add("North", locPanel);
		lPan.add("South", lbPan);

		JPanel rbPan = new JPanel();
		rbPan.setLayout(new FlowLayout(FlowLayout.RIGHT));
		rConn = new JButton("Connect");
		rConn.setMnemonic('o');
		rConn.addActionListener(logAct);
		rbPan.add(rConn);
		JPanel rPan = new JPanel();
		rPan.setLayout(new BorderLayout());
		rPan.add("North", remPanel);
		rPan.add("South", rbPan);

		// Tab order is Local, Remote, Options, with Local or Remote left out depending on the
		// mode.
		if (mode.equalsIgnoreCase("local")
			|| mode.equalsIgnoreCase("both"))
			tPane.addTab("Local", lPan);
		if (mode.equalsIgnoreCase("remote")
			|| mode.equalsIgnoreCase("both"))
			tPane.addTab("Remote", rPan);
		tPane.addTab("Options", optPanel);

		// Only with all three tabs is Remote at index 1. For example, in "both" mode with
		// login.tab cached as "Remote", index 1 is selected. Otherwise the first tab is selected,
		// which is Remote in remote-only mode.
		if (tPane.getTabCount() == 3
			&& props
				.getProperty("login.tab", "")
				.equalsIgnoreCase("remote"))
			tPane.setSelectedIndex(1);
		else
			tPane.setSelectedIndex(0);

		int locRow = 0;
		int remRow = 0;

		JButton browseButton = new JButton("Browse");
		browseButton.setMnemonic('b');
		browseButton.addActionListener(new BrowseActionListener());
		Box browsePanel = new Box(BoxLayout.X_AXIS);
		browsePanel.add(Box.createHorizontalGlue());
		browsePanel.add(browseButton);

		// Each row has a label in column 0 and its control in column 1. The row counter advances
		// only after the control, so both share a row.
		addComponent(locPanel, "Local Engine", 0, locRow);
		addComponent(locPanel, pathname, 1, locRow++);
		addComponent(locPanel, browsePanel, 1, locRow++);

		addComponent(remPanel, "Login", 0, remRow);
		addComponent(remPanel, username, 1, remRow++);
		addComponent(remPanel, "Password", 0, remRow);
		addComponent(remPanel, password, 1, remRow++);
		// Server and port rows appear only when they were not preset. With both shown, Login,
		// Password, Server and Server Port take rows 0 to 3.
		if (AppxMain.host == null) {
			addComponent(remPanel, "Server", 0, remRow);
			addComponent(remPanel, remotehost, 1, remRow++);
		}
		if (AppxMain.port == 0) {
			// Resets the port text to the cached value or 8060, replacing the value set when the
			// field was built.
			portid.setText(props.getProperty("login.remote.serverPort","8060"));
			addComponent(remPanel, "Server Port", 0, remRow);
			addComponent(remPanel, portid, 1, remRow++);
		}

		cPanel = new JPanel();
		cPanel.setLayout(new BoxLayout(cPanel, BoxLayout.Y_AXIS));
		cPanel.setBorder(new TitledBorder("GUI Look"));
		cPanel.add(javLook);
		cPanel.add(webLook);
		cPanel.add(winLook);
		cPanel.add(Box.createVerticalGlue());

		JPanel gPanel = new JPanel();
		gPanel.setLayout(new BorderLayout());
		gPanel.setBorder(new EmptyBorder(0, 0, 0, 5));
		gPanel.add("Center", cPanel);
		optPanel.add("West", gPanel);
		cp.add("Center", tPane);

		// Pack sizes the frame before it is shown, and the text and item listeners are attached
		// after the layout is complete.
		setLocation(300, 300);
		pack();

		pathname.addActionListener(logAct);
		username.addActionListener(logAct);
		password.addActionListener(logAct);
		remotehost.addActionListener(logAct);
		portid.addActionListener(logAct);
		javLook.addItemListener(this);
		webLook.addItemListener(this);
		winLook.addItemListener(this);

		setVisible(true);

		// Same focus choice as `stateChanged`. The last focus request wins, so the user lands on
		// the path, the login name, or the password when a login name is already filled in.
		String title = tPane.getTitleAt(tPane.getSelectedIndex());
		if (title.equalsIgnoreCase("local")) {
			lConn.requestFocus();
			pathname.requestFocus();
		} else if (title.equalsIgnoreCase("remote")) {
			rConn.requestFocus();
			if (username.getText().length() == 0)
				username.requestFocus();
			else
				password.requestFocus();
		}
	}

	/**
	 * Installs the named look-and-feel class and redraws and resizes the frame. If the class
	 * cannot be loaded, for example Windows on another platform, the error is printed and the
	 * current look is kept.
	 */
	void newLook(String lookString) {
		try {
			UIManager.setLookAndFeel(lookString);
			SwingUtilities.updateComponentTreeUI(this);
			pack();
			repaint();
			JPanel jp = (JPanel) getContentPane();
			requestFocus();
		} catch (Exception e) {
			System.err.println("LookAndFeel load error: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Maps a look name, compared without case, to a look-and-feel class and reports the normalized
	 * name to the controller. Null and unknown names fall back to "java". "java" and "web" both
	 * use the Metal class.
	 */
	public void setLook(String newLook) {
		String lookString;
		if (newLook == null) {
			lookString = new String("javax.swing.plaf.metal.MetalLookAndFeel");
			program.setLook("java");
		} else if (newLook.equalsIgnoreCase("java")) {
			lookString = new String("javax.swing.plaf.metal.MetalLookAndFeel");
			program.setLook("java");
		} else if (newLook.equalsIgnoreCase("web")) {
			lookString = new String("javax.swing.plaf.metal.MetalLookAndFeel");
			program.setLook("web");
		} else if (newLook.equalsIgnoreCase("windows")) {
			lookString = new String("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			program.setLook("windows");
		} else {
			lookString = new String("javax.swing.plaf.metal.MetalLookAndFeel");
			program.setLook("java");
		}

		// Apply the new look later on the event thread so the current event finishes first
		if (lookString != null) {
			// The radio-button event that triggered this finishes before the component tree is
			// rebuilt.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					newLook(lookString);
	    } });
		}
	}

	/**
	 * Called when the selected tab changes, and moves focus the same way as the end of the
	 * constructor.
	 */
	public void stateChanged(ChangeEvent evt) {
		String title = tPane.getTitleAt(tPane.getSelectedIndex());
		if (title.equalsIgnoreCase("local")) {
			lConn.requestFocus();
			pathname.requestFocus();
		} else if (title.equalsIgnoreCase("remote")) {
			rConn.requestFocus();
			if (username.getText().length() == 0)
				username.requestFocus();
			else
				password.requestFocus();
		}
	}

	/**
	 * Shows a blue status message and paints it synchronously, so it appears even while the event
	 * thread is busy.
	 */
	public void updateStat(String str) {
		msg.setText(str);
		msg.setForeground(Color.blue);
		paint(getGraphics());
	}
}
