/*
 * Starts the client either as a Swing applet or as a standalone program. Both paths fill the
 * static AppxMain.params table with settings and then hand control to an AppxMain instance. In the
 * applet path, init runs init2 on a helper thread and waits for it; init2 copies applet parameters
 * into the table and calls getStarted with the applet. The applet's start then launches a thread
 * whose run calls start2 and so AppxMain.start. In the standalone path, main parses command-line
 * arguments into the same keys, calls getStarted with null, then calls start on its own thread,
 * while the static connected flag makes init and start return at once after the first start.
 */
package start;

import debug.AppxDebug;

import java.util.Hashtable;

import javax.swing.JApplet;

import view.AltGrPatch;
import view.AppxMain;

/**
* This is just a simple class wrapper around the 
* start of AppxMain.
*/
public final class Appx extends JApplet implements Runnable {

 /**
  * Fixed identification string for this class; dumpWhatStrings prints the same text along with
  * those of other classes.
  */
 public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/start/Appx.java,v 1.1.2.6 2001/11/26 15:33:09 devel Exp $";
 /**
  * Set only by start, before its runner thread is launched; once true, both init and start return
  * without doing anything, so later lifecycle calls do not start the client again.
  */
 public static boolean connected = false;
 /**
  * The AppxMain instance shared by the applet methods and main. It is created by init2 or main and
  * used later by start2, so start2 relies on it having been set first.
  */
 public static AppxMain mainAppx;

 public static Object waiter = new Object();


 /**
  * Writes a fixed list of identification strings, one per class, to standard error. It is reached
  * from the "what" applet parameter or any argument beginning with "-what", and it changes no
  * state.
  */
 public static void dumpWhatStrings() {
  System.err.println("Class Versions:");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/start/Appx.java,v 1.1.2.6 2001/11/26 15:33:09 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/AppxMain.java,v 1.18.2.11 2001/11/26 15:33:10 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/UserDialog.java,v 1.15.2.2 2001/11/26 15:33:13 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/IOHandler.java,v 1.48.2.13 2001/12/12 14:48:30 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TAttach.java,v 1.5.2.1 2001/11/26 15:33:08 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TCommand.java,v 1.5.2.1 2001/11/26 15:33:08 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TFinish.java,v 1.5.2.1 2001/11/26 15:33:08 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TInit.java,v 1.6.2.1 2001/11/26 15:33:08 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TKeymap.java,v 1.5.2.1 2001/11/26 15:33:08 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TLoadUrl.java,v 1.6.2.1 2001/11/26 15:33:08 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TLogin.java,v 1.10.2.1 2001/11/26 15:33:08 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TPing.java,v 1.5.2.1 2001/11/26 15:33:08 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TShow.java,v 1.8.2.1 2001/11/26 15:33:08 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TUpdateAttribute.java,v 1.6.2.1 2001/11/26 15:33:08 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TUpdateScreen.java,v 1.5.2.1 2001/11/26 15:33:08 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/Transaction.java,v 1.7.2.1 2001/11/26 15:33:08 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/Compressor.java,v 1.5.2.1 2001/11/26 15:33:08 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MBox.java,v 1.17.2.2 2001/11/26 15:33:08 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MDataBlock.java,v 1.4.10.1 2001/11/26 15:33:08 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MDisplay.java,v 1.19.2.4 2001/11/26 15:33:08 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MFunction.java,v 1.3.10.1 2001/11/26 15:33:08 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MKeymap.java,v 1.5.8.1 2001/11/26 15:33:08 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MLogin.java,v 1.6.10.1 2001/11/26 15:33:08 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MRCBlock.java,v 1.5.2.1 2001/11/26 15:33:08 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MStatus.java,v 1.4.10.1 2001/11/26 15:33:08 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/Message.java,v 1.3.10.1 2001/11/26 15:33:09 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/debug/AppxDebug.java,v 1.12.2.4 2001/11/26 15:33:09 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/doc/Document.java,v 1.61.2.12 2001/12/12 14:48:30 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/AppxTokenScan.java,v 1.10.2.2 2001/11/26 15:33:10 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/AppxButton.java,v 1.29.2.3 2001/11/26 15:33:10 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/AppxFocus.java,v 1.9.2.3 2001/11/26 15:33:10 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/AppxScrollbar.java,v 1.14.2.2 2001/11/26 15:33:10 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/CharView.java,v 1.219.2.51 2001/12/12 14:46:50 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/Display.java,v 1.201.2.36 2001/12/12 14:46:51 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/ImgPanel.java,v 1.16.2.1 2001/11/26 15:33:13 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/JFLabel3D.java,v 1.11.2.2 2001/11/26 15:33:13 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/JStatusBar.java,v 1.11.2.2 2001/11/26 15:33:13 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/MenuButton.java,v 1.34.2.7 2001/11/26 15:33:13 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/StatusBar.java,v 1.7.2.1 2001/11/26 15:33:13 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/StatusBarItem.java,v 1.7.2.1 2001/11/26 15:33:13 devel Exp $");
  System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/ViewLayout.java,v 1.11.2.1 2001/11/26 15:33:13 devel Exp $");
 }


 /**
  * Runs on the thread made by init. It builds a new params table on each call, so any earlier
  * settings are replaced, and it fills the table completely before calling getStarted. A missing
  * parameter (getParameter returns null) simply leaves its key absent from the table.
  */
 public void init2() {
  /* --------------- altgr patch */
  new AltGrPatch();

  /* ----------------------- create the AppxMain */
  mainAppx = new AppxMain();

  String param;
  /* Put all the start parameters into a Hashtable
  */
  AppxMain.params = new Hashtable<>();

  // For this flag and the next three, only the presence of the parameter counts: whatever its
  // value, the key is stored as "true".
  if ((param = getParameter("datescan")) != null) {
   AppxMain.params.put("datescan", "true");
  }

  if ((param = getParameter("hideMenubar")) != null) {
   AppxMain.params.put("hideMenubar", "true");
  }

  if ((param = getParameter("hideToolbar")) != null) {
   AppxMain.params.put("hideToolbar", "true");
  }

  if ((param = getParameter("embed")) != null) {
   AppxMain.params.put("embed", "true");
  }

  // From here on, parameters are copied with their text unchanged under the same key name, except
  // for the colour parameters further down.
  if ((param = getParameter("title")) != null) {
   AppxMain.params.put("title", param);
  }

  if ((param = getParameter("cache")) != null) {
   AppxMain.params.put("cache", param);
  }

  if ((param = getParameter("mode")) != null) {
   AppxMain.params.put("mode", param);
  }

  if ((param = getParameter("font")) != null) {
   AppxMain.params.put("font", param);
  }

  if ((param = getParameter("scaling")) != null) {
   AppxMain.params.put("scaling", param);
  }

  if ((param = getParameter("pathname")) != null) {
   AppxMain.params.put("pathname", param);
  }

  // "what" is not stored in the table; it only triggers the dump to standard error during startup.
  if ((param = getParameter("what")) != null) {
   dumpWhatStrings();
  }

  if ((param = getParameter("port")) != null) {
   AppxMain.params.put("port", param);
  }

  if ((param = getParameter("host")) != null) {
   AppxMain.params.put("host", param);
  }

  if ((param = getParameter("version")) != null) {
   AppxMain.params.put("version", param);
  }

  if ((param = getParameter("user")) != null) {
   AppxMain.params.put("user", param);
  }

  if ((param = getParameter("password")) != null) {
   AppxMain.params.put("password", param);
  }

  if ((param = getParameter("look")) != null) {
   AppxMain.params.put("look", param);
  }

  if ((param = getParameter("application")) != null) {
   AppxMain.params.put("application", param);
  }

  if ((param = getParameter("database")) != null) {
   AppxMain.params.put("database", param);
  }

  if ((param = getParameter("ptype")) != null) {
   AppxMain.params.put("ptype", param);
  }

  if ((param = getParameter("process")) != null) {
   AppxMain.params.put("process", param);
  }

  // The colour parameters are stored under longer keys: for example, the "fg" parameter becomes
  // "colorStdFg" and "appletBg" becomes "colorAppletBg".
  if ((param = getParameter("fg")) != null) {
   AppxMain.params.put("colorStdFg", param);
  }

  if ((param = getParameter("bg")) != null) {
   AppxMain.params.put("colorStdBg", param);
  }

  if ((param = getParameter("boldFg")) != null) {
   AppxMain.params.put("colorBoldFg", param);
  }

  if ((param = getParameter("editBg")) != null) {
   AppxMain.params.put("colorEditBg", param);
  }

  if ((param = getParameter("frameBg")) != null) {
   AppxMain.params.put("colorFrameBg", param);
  }

  if ((param = getParameter("windowBg")) != null) {
   AppxMain.params.put("colorWindowBg", param);
  }

  if ((param = getParameter("frameFg")) != null) {
   AppxMain.params.put("colorFrameFg", param);
  }

  if ((param = getParameter("buttonBg")) != null) {
   AppxMain.params.put("colorButtonBg", param);
  }

  if ((param = getParameter("buttonFg")) != null) {
   AppxMain.params.put("colorButtonFg", param);
  }

  if ((param = getParameter("appletBg")) != null) {
   AppxMain.params.put("colorAppletBg", param);
  }

  if ((param = getParameter("rows")) != null) {
   AppxMain.params.put("rows", param);
  }

  if ((param = getParameter("cols")) != null) {
   AppxMain.params.put("cols", param);
  }

  if ((param = getParameter("shell")) != null) {
   AppxMain.params.put("shell", param);
  }

  if ((param = getParameter("optkey")) != null) {
   AppxMain.params.put("optkey", param);
  }

  if ((param = getParameter("debug")) != null) {
   AppxMain.params.put("debug", param);
  }

  if ((param = getParameter("bmode")) != null) {
   AppxMain.params.put("bmode", param);
  }

  if ((param = getParameter("splash")) != null) {
   AppxMain.params.put("splash", param);
  }

  if ((param = getParameter("smode")) != null) {
   AppxMain.params.put("smode", param);
  }

  // Reads tile1, tile2 and so on, stopping at the first missing number; if tile1 and tile3 are
  // given but no tile2, only tile1 is stored. The post-increment inside put makes the key use the
  // current number before count moves on.
  int count = 1;
  while ((param = getParameter("tile" + count)) != null) {
   AppxMain.params.put("tile" + count++, param);
  }
  
  // Passes the applet itself, unlike main, which passes null. AppxMain.start is not called here
  // but later, through the applet's start method and its runner thread.
  mainAppx.getStarted(this);

 }


 /**
  * Does nothing once start has set connected. Otherwise it runs init2 on a new thread and joins
  * it, so init returns only after the parameters are gathered and getStarted has returned. If the
  * wait is interrupted, the exception is swallowed and init returns early.
  */
 public void init() {
  if (connected) {
   return;
  }

  Thread initThread = new Thread()
  {
   public void run() {
       init2();
   }
  };

  initThread.start();

  // The applet lifecycle calls start only after init returns, so waiting here means mainAppx
  // normally exists before start2 uses it.
  try {
   initThread.join();
  } catch (Exception e) {
  }
 }

 /* -------------------------------------------------------------------------- */

 public static void main(String argv[]) {
  /* --------------- altgr patch */
  new AltGrPatch();

  // The standalone entry point runs without any applet. The system log is started first, and any
  // exception from parsing or startup is printed with its stack trace instead of being thrown.
  try {
   AppxDebug.startSystemLog();
   mainAppx = new AppxMain();
   
   AppxMain.params = new Hashtable<>();
   // Arguments are matched by prefix in the order written, and the first match wins. The value is
   // the text after the prefix, whose length is the substring index; for example, "-title=Main"
   // gives substring(7) = "Main". Arguments that match no prefix are ignored, and a later repeat
   // of the same option overwrites the earlier value.
   for(int i = 0; i < argv.length; i++) {
    // Like the applet's "what" parameter, this prints the list and stores nothing. As with the
    // flag options below, any argument starting with the prefix matches, and the flags store
    // "true" whatever follows.
    if (argv[i].startsWith("-what")) {
     dumpWhatStrings();
    } else if (argv[i].startsWith("-datescan")) {
     AppxMain.params.put("datescan", "true");
    } else if (argv[i].startsWith("-hideMenubar")) {
     AppxMain.params.put("hideMenubar", "true");
    } else if (argv[i].startsWith("-hideToolbar")) {
     AppxMain.params.put("hideToolbar", "true");
    } else if (argv[i].startsWith("-embed")) {
     AppxMain.params.put("embed", "true");
    } else if (argv[i].startsWith("-title=")) {
     AppxMain.params.put("title", argv[i].substring(7));
    } else if (argv[i].startsWith("-cache=")) {
     AppxMain.params.put("cache", argv[i].substring(7));
    } else if (argv[i].startsWith("-mode=")) {
     AppxMain.params.put("mode", argv[i].substring(6));
    } else if (argv[i].startsWith("-font=")) {
     AppxMain.params.put("font", argv[i].substring(6));
    } else if (argv[i].startsWith("-scaling=")) {
     AppxMain.params.put("scaling", argv[i].substring(9));
    } else if (argv[i].startsWith("-pathname=")) {
     AppxMain.params.put("pathname", argv[i].substring(10));
    } else if (argv[i].startsWith("-host=")) {
     AppxMain.params.put("host", argv[i].substring(6));
    } else if (argv[i].startsWith("-port=")) {
     AppxMain.params.put("port", argv[i].substring(6));
    } else if (argv[i].startsWith("-version=")) {
     AppxMain.params.put("version", argv[i].substring(9));
    } else if (argv[i].startsWith("-user=")) {
     AppxMain.params.put("user", argv[i].substring(6));
    } else if (argv[i].startsWith("-password=")) {
     AppxMain.params.put("password", argv[i].substring(10));
    } else if (argv[i].startsWith("-look=")) {
     AppxMain.params.put("look", argv[i].substring(6));
    } else if (argv[i].startsWith("-browser=")) {
     AppxMain.params.put("browser", argv[i].substring(9));
    } else if (argv[i].startsWith("-application=")) {
     AppxMain.params.put("application", argv[i].substring(13));
    } else if (argv[i].startsWith("-database=")) {
     AppxMain.params.put("database", argv[i].substring(10));
    } else if (argv[i].startsWith("-process=")) {
     AppxMain.params.put("process", argv[i].substring(9));
    } else if (argv[i].startsWith("-ptype=")) {
     AppxMain.params.put("ptype", argv[i].substring(7));
    } else if (argv[i].startsWith("-fg=")) {
     AppxMain.params.put("colorStdFg", argv[i].substring(4));
    } else if (argv[i].startsWith("-bg=")) {
     AppxMain.params.put("colorStdBg", argv[i].substring(4));
    } else if (argv[i].startsWith("-boldFg=")) {
     AppxMain.params.put("colorBoldFg", argv[i].substring(8));
    } else if (argv[i].startsWith("-editBg=")) {
     AppxMain.params.put("colorEditBg", argv[i].substring(8));
    } else if (argv[i].startsWith("-frameFg=")) {
     AppxMain.params.put("colorFrameFg", argv[i].substring(9));
    } else if (argv[i].startsWith("-frameBg=")) {
     AppxMain.params.put("colorFrameBg", argv[i].substring(9));
    } else if (argv[i].startsWith("-windowBg=")) {
         AppxMain.params.put("colorWindowBg", argv[i].substring(10));
    } else if (argv[i].startsWith("-appletBg=")) {
     AppxMain.params.put("colorAppletBg", argv[i].substring(10));
    } else if (argv[i].startsWith("-buttonFg=")) {
     AppxMain.params.put("colorButtonFg", argv[i].substring(10));
    } else if (argv[i].startsWith("-buttonBg=")) {
     AppxMain.params.put("colorButtonBg", argv[i].substring(10));
    } else if (argv[i].startsWith("-debug=")) {
     AppxMain.params.put("debug", argv[i].substring(7));
    } else if (argv[i].startsWith("-bmode=")) {
     AppxMain.params.put("bmode", argv[i].substring(7));
    } else if (argv[i].startsWith("-splash=")) {
     AppxMain.params.put("splash", argv[i].substring(8));
    } else if (argv[i].startsWith("-smode=")) {
     AppxMain.params.put("smode", argv[i].substring(7));
    } else if (argv[i].startsWith("-rows=")) {
     AppxMain.params.put("rows", argv[i].substring(6));
    } else if (argv[i].startsWith("-cols=")) {
     AppxMain.params.put("cols", argv[i].substring(6));
    } else if (argv[i].startsWith("-shell=")) {
     AppxMain.params.put("shell", argv[i].substring(7));
    } else if (argv[i].startsWith("-optkey=")) {
     AppxMain.params.put("optkey", argv[i].substring(8));
    } else if (argv[i].startsWith("-tile")) {
     AppxMain.params.put(argv[i].substring(1, argv[i].indexOf('=')), argv[i].substring(argv[i].indexOf('=') + 1));
    }
   }

   // Passes null because there is no applet. start is then called directly on this thread rather
   // than through run and a new thread, and connected is left false.
   mainAppx.getStarted(null);
   mainAppx.start();

  } catch (Exception ex) {
   System.err.println("Appx.main() exception=" + ex);
   ex.printStackTrace();
  }
 }


 /**
  * Body of the thread launched by start; it delegates to start2.
  */
 public void run() {
  start2();
 }


 public void start2() {
  mainAppx.start();
 }


 /**
  * Called by the applet lifecycle, possibly many times, but only the first call proceeds.
  * connected is set before the thread is launched, so a call arriving while mainAppx.start is
  * still running returns at once.
  */
 public void start() {
    /* only start once */
  if (connected) {
   return;
  }

  connected = true;

  // Runs mainAppx.start on its own thread via run, so start returns to its caller immediately.
  Thread runner = new Thread(this);
  runner.start();
 }
}
