/*
 * Starts and runs an APPX client session from string parameters held in a shared table. getStarted
 * turns those parameters into static settings and builds the Document, CharView and IOHandler,
 * which share one Globals object, so it must run before start. start either opens a login dialog
 * or calls connect. connect logs into the host, creates the per-host cache directories, sets the
 * title and launches a thread. That thread's run method drives the server loop, then hides the
 * view and either exits the process or stops the applet.
 */
package view;

import comm.IOHandler;

import debug.AppxDebug;

import doc.Document;
import doc.Globals;
import doc.Secure;

import java.io.File;
import java.util.Hashtable;

import javax.swing.JApplet;

import start.Appx;

public class AppxMain implements Runnable {

	public   static final String  what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/view/AppxMain.java,v 1.18.2.11 2001/11/26 15:33:10 builder Exp $";

	/**
	 * Shared by getParameter and putParameter, and must be assigned before getStarted runs.
	 */
	public static Hashtable params;
	protected static String path = null;
	protected static String user = null;
	protected static String pass = null;
	protected static int port = 0;
	protected static String host = null;
	protected static String look = "windows";
	protected static String mode = null;
	/**
	 * Screen size kept when the rows or cols parameters are missing or not numeric.
	 */
	protected static int rows = 21;
	protected static int cols = 80;
	protected static String spid = null;
	protected static int vers = 0;

	protected static JApplet applet;

	private UserDialog loginBox;


	private static String browser = null;
	private static String startAP = null;
	private static String startDB = null;
	private static String startTY = null;
	private static String startPR = null;

	private Document document;
	private IOHandler io;

	private CharView view;

	private Thread handlerThread;
	private ThreadGroup tGroup;

	private Thread guiThread;
	private Thread comThread;

	private Globals globals = new Globals();


	/**
	 * On a failed login, returns false and shows the translated error in the status bar. The
	 * handler thread is created only once, so a later successful connect starts no second thread.
	 */
	public boolean connect(UserDialog ud) {
		// Port 0 means no port was given.
		if (port == 0)
			port = 8060;

		view.setStatusText("Logging into host "+host+":"+Integer.toString(port));
		view.repaint();
		int retCode = io.connect(host, port, user, pass,
								 startAP, startDB, startTY, startPR,
								 false, ud);
		if (retCode != 0) {
			view.setStatusText(io.xlateMessage(retCode));
			return(false);
		}
        setCachePath();

		view.setTitle(AppxMain.formatTitle());
		if (handlerThread == null) {
			handlerThread = new Thread(tGroup, this, "CommHandler");
			// Run the communication handler at the lowest priority.
			handlerThread.setPriority(Thread.MIN_PRIORITY);
			handlerThread.start();
		}
		view.guiEnabled = true;

		// Without an applet, the view itself takes focus.
		if (applet == null) {
			view.requestFocus();
			view.repaint();
		}
		else {
			applet.requestFocus();
			applet.repaint();
		}
		return(true);
	}

	/**
	 * With the default "APPX - $(HOST):$(PORT)", host srv and port 8060, the title becomes "APPX -
	 * srv:8060". A missing value becomes a single space.
	 */
	public static String formatTitle() {
		String title = getParameter("title");
		if (title == null)
			return(new String("APPX"));
		title = replace(title, "$(host)", host);
		title = replace(title, "$(user)", user);
		title = replace(title, "$(pathname)", path);
		title = replace(title, "$(pid)", spid);
		title = replace(title, "$(port)", port == 0 ? null : (new StringBuffer("").append(port)).toString());
		return(title);
	}

	public static String getParameter(String name) {
		return((String) params.get(name));
	}

	public void getStarted(JApplet app) {
		String tmpMask = null;

		try {
			tmpMask = AppxMain.getParameter("debug");
			if (tmpMask != null) {
				int radix = 10;
				// Accepts C-style prefixes: "0x1F" parses as hex 31 and "017" as octal 15, while
				// "0" or "12" stay decimal. An unparsable mask is logged and ignored.
				if (tmpMask.startsWith("0") && tmpMask.length() > 1) {
					tmpMask = tmpMask.substring(1);
					if ((tmpMask.charAt(0) == 'x') || (tmpMask.charAt(0) == 'X')) {
						tmpMask = tmpMask.substring(1);
						radix = 16;
					} else {
						radix = 8;
					}
				}
				AppxDebug.debugMask = Integer.parseInt(tmpMask, radix);
				System.err.println("debugMask="+AppxDebug.debugMask);
			}
		} catch (NumberFormatException e)
		{
			System.err.println("set debugMask failed: "+AppxMain.getParameter("debug"));
		}

		try {
			// A missing parameter makes parseInt throw NumberFormatException, so port, rows, cols
			// and version keep their current values.
			port = Integer.parseInt(AppxMain.getParameter("port"));
		} catch (NumberFormatException e) {
		}

		try {
			rows = Integer.parseInt(AppxMain.getParameter("rows"));
		} catch (NumberFormatException e) {
		}

		try {
			cols = Integer.parseInt(AppxMain.getParameter("cols"));
		} catch (NumberFormatException e) {
		}

		try {
			vers = Integer.parseInt(AppxMain.getParameter("version"));
		} catch (NumberFormatException e) {
		}

		applet = app;
		host = AppxMain.getParameter("host");
		user = AppxMain.getParameter("user");
		pass = AppxMain.getParameter("password");

		String tempLook = getParameter("look");
		if ( tempLook != null )
			look = tempLook;

// 		mode defaults to "both"; mode="local" takes the user from the
// 		pathname parameter and connects to host "invoke".

		mode = getParameter("mode");
		if ( mode == null )
		    mode = "both";

		path = getParameter("pathname");
		if ( mode.equals( "local" ) )
		    {
			user = getParameter("pathname");
			pass = "any";
		        host = "invoke";
			port = 8060;
		    }

		startAP = getParameter("application");
		startDB = getParameter("database");
		startTY = getParameter("ptype");
		startPR = getParameter("process");
		browser = getParameter("browser");
		// Only the exact value "netscape" selects 1; any other value, or none, gives 0.
		CharView.browserID = "netscape".equals(browser) ? 1 : 0;
		document = new Document(cols, rows, globals);


		// add defaults
		if (AppxMain.getParameter("title") == null) {
		    // formatTitle matches these upper-case placeholders case-insensitively.
		    AppxMain.putParameter("title", "APPX - $(HOST):$(PORT)");
		}

		// The mere presence of embed, whatever its value, selects the embedded view.
		if (AppxMain.getParameter("embed") != null)
			view = new CharView(document, app, true, globals);
		else
			view = new CharView(document, app, globals);
		
		io = new IOHandler(document, view, vers, globals);
		// Set components look after view and document are set !!
		setLook( look );

		if ( null != AppxMain.getParameter("datescan") ){
			System.err.println("Enabling Date Chooser");
			document.addForceFeature(IOHandler.FEATURE_DATE_CHOOSER);
		}

		{
			if (AppxMain.getParameter("font") != null) {
				if (AppxMain.getParameter("font").equals("fixed")) {
					view.setFixedFont();
				} else if( AppxMain.getParameter("font").equals("prop")) {
					view.setPropFont();
				}
			}
			if (AppxMain.getParameter("scaling") != null &&
				AppxMain.getParameter("scaling").equalsIgnoreCase("smooth") )
			view.setImageScaleQuality(2);

			/* Set the background mode. */
			String basemode = getParameter("bmode");
			if (basemode != null) {
				view.setBaseMode(basemode);
			}

			String splash = getParameter("splash");
			if (splash != null) {
				view.setSplash(splash);
			} else {
				view.setSplash(view.theme + "splash.jpg");
			}

			String smode = getParameter("smode");
			if (smode != null) {
				view.setSplashMode(smode);
			}

			view.clearTiles();
			// Tries tile1, tile2 and so on, each falling back to the theme's tileN.jpg, and stops
			// at the first name addTile rejects.
			int count = 1;
			String tileName = AppxMain.getParameter("tile"+count);
			if( tileName == null ){
                tileName = view.theme + "tile" + count + ".jpg";
			}
			while (view.addTile(tileName)) {
				count++;
				tileName = AppxMain.getParameter("tile"+count);
				if( tileName == null ){
                    tileName = view.theme + "tile" + count + ".jpg";
				}
			}

			/* Set Appx color attributes. */

			view.setColorStdFg(getParameter("colorStdFg") );
			view.setColorStdBg(getParameter("colorStdBg") );
			view.setColorBoldFg( getParameter("colorBoldFg") );
			view.setColorEditBg( getParameter("colorEditBg") );
			view.setColorFrameFg( getParameter("colorFrameFg") );
			view.setColorFrameBg( getParameter("colorFrameBg") );
			view.setColorButtonFg( getParameter("colorButtonFg") );
			view.setColorButtonBg( getParameter("colorButtonBg") );
			view.setColorWindowBg( getParameter("colorWindowBg") );
			view.setColorAppletBg( getParameter("colorAppletBg") );
			/* Set text values */
			/* Shell Command */
			view.setShellCmd (getParameter("shell"));
            view.setOptKey(getParameter("optkey"));
		}

		view.setVisible(true);
		guiThread = Thread.currentThread();
		return;
	}

	public String getStatusText() {
		return(view != null ? view.getStatusText() : new String(""));
	}

	public AppxMain(JApplet app) {
		super();
		applet = app;
	}

	public static void putParameter(String name, String value) {
		params.put(name, value);
	}

	/**
	 * Replaces only the first match, found case-insensitively. str must not be null. Example:
	 * "a$(host)b" with value "x" gives "axb".
	 */
	private static String replace(String str, String tmpl, String value) {
		int loc = str.toLowerCase().indexOf(tmpl.toLowerCase());

		if (loc < 0)
			return(str);

		String pref = loc > 0 ? str.substring(0, loc) : "";
		String v = value != null ? value : " ";
		String suff = (loc + tmpl.length()) < str.length() ? str.substring( loc + tmpl.length()) : "";
		return((new StringBuffer("")).append(pref).append("").append(v).append("").append(suff).toString());
	}

	/**
	 * Runs on the handler thread, and serverLoop keeps it busy for the whole session.
	 */
	public void run() {
		comThread = Thread.currentThread();
		io.serverLoop();
		view.setVisible(false);
		AppxDebug.stopSystemLog();
		// A standalone client ends the whole JVM, while an applet is stopped and marked
		// disconnected.
		if (applet == null)
			{
				view = null;
				System.exit(0);
			}
		else {
			view = null; //for a kiss of GC
			applet.stop();
			Appx.connected = false;
		}
	}


	/**
	 * Runs after each successful login, so the cache follows the connected host. Example: home
	 * /home/u and host srv give /home/u/.appx/cache/srv/ with tokens and resources subdirectories.
	 * The cache parameter replaces the home directory, and /tmp is used if neither is set.
	 */
	private void setCachePath() {
		String cachePathPrefix = Secure.getSystemProperty("user.home");

		if ( AppxMain.getParameter("cache") != null )
		{
			cachePathPrefix = AppxMain.getParameter("cache");
		}

		if ( cachePathPrefix == null )
		        cachePathPrefix = "/tmp";

		globals.cachePath = cachePathPrefix + File.separator +
			".appx" + File.separator + "cache" + File.separator
			+ host + File.separator;

		globals.tokenCachePath = globals.cachePath + "tokens" + File.separator;
		globals.resourceCachePath = globals.cachePath + "resources" + File.separator;

		System.err.println("------ cachePath ------> "+globals.cachePath);

		Secure.createDirs( globals.cachePath );
		Secure.createDirs( globals.tokenCachePath );
		Secure.createDirs( globals.resourceCachePath );
	}

	public void setLook(String newLook) {
		look = newLook;
		if (view != null) {
			view.setLook(newLook);
		}
	}

	public static void setServerPid(String pid) {
		spid = pid;
	}

	public void start() {
		// Repeated calls while connected do nothing.
		if (io != null && io.connected())
		    {
			return;
		    }
		// Captured so that the handler thread started in connect belongs to the caller's thread
		// group.
		tGroup = Thread.currentThread().getThreadGroup();

		// Note: loginBox uses look field!
		if( user == null || pass == null ) {
		    // A missing user or password means the credentials must come from the login dialog.
		    loginBox = new UserDialog(this, look, mode);
		}
		else {
		    connect(null);
		}
	}



	public AppxMain() {
	}
}
