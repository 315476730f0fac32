package comm;

import comm.msg.MGuiEditCmd;
import comm.msg.MStatus;
import comm.msg.MToken;

import doc.Document;
import doc.Globals;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import netscape.security.PrivilegeManager;

import view.AppxMain;
import view.CharView;
import view.UserDialog;

/**
* Network communications protocol handler.
*
*/

public class IOHandler implements Runnable
{
    /** RCS source information */
    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/IOHandler.java,v 1.48.2.13 2001/12/12 14:48:30 dev Exp $";

    private Socket socket;
    private Document doc;                // main document hook
    public CharView view;                // main app window

    private InputStream in;
    private OutputStream out;
    private DataInputStream inStr;
    private DataOutputStream outStr;

    private byte[][] localCache;
    private byte[] answer;

    private byte serverVersion;          // server's protocol version
    private int srvFeatureMask = 0;      // Server's Feature Mask
    /**
     * Every bit from 0x00000001 up to 0x00080000 is set except FEATURE_LOAD_KEYMAP_FROM_SERVER
     * (0x4), so 0xFFFFF - 0x4 = 0xFFFFB = 1048571, which equals MAX_FEATURE_MASK. Any server bit
     * outside this mask is dropped from the common mask.
     */
    private int cliFeatureMask = 0x000FFFFB; // Client's Feature Mask
    private int comFeatureMask = 0;      // Common Feature Mask

    private TLongData longData = null;

    /** protocol version to be used */
    protected static int vers;

    public TShow show;                   // last SHOW received, answered by sendShow()

    /** name of this module (used for debugging purposes) */
    public static String module = new String("comm.IOHandler");

    /* Error message codes */
    public static final int E_IO_ERROR             = 1;
    public static final int E_CONNECTION_REFUSED   = 2;
    public static final int E_LOGIN_INCORRECT      = 3;
    public static final int E_SERVER_ERROR         = 4;
    public static final int E_HOSTNAME_ERROR       = 5;

   /** The maximum allowed Feature Mask value. */
    public static final int MAX_FEATURE_MASK = 1048571;

   /** The minimum allowed Feature Mask value. */
    public static final int MIN_FEATURE_MASK = 9330;

   /**
   * Client Feature Mask definitions.
   */
    public static final int FEATURE_RUNNING_GUI_CLIENT      = 0x00000001;
    public static final int FEATURE_PASS_PROC_ID_ON_INIT    = 0x00000002;
    public static final int FEATURE_LOAD_KEYMAP_FROM_SERVER = 0x00000004;
    public static final int FEATURE_RUN_VIA_RT_LOAD         = 0x00000008;
    public static final int FEATURE_DATA_PALETTE_SUPPORT    = 0x00000010;
    public static final int FEATURE_DOWNLOAD_FILE           = 0x00000020;
    public static final int FEATURE_UPLOAD_FILE             = 0x00000040;
    public static final int FEATURE_ADD_FIELD               = 0x00000080;
    public static final int FEATURE_GET_LANG_BLK            = 0x00000100;
    public static final int FEATURE_BUTTONS                 = 0x00000200;
    public static final int FEATURE_CLI_PRINT               = 0x00000400;
    public static final int FEATURE_REL41P1_SELECT          = 0x00000800;
    public static final int FEATURE_REL41P2_TOKENS          = 0x00001000;
    public static final int FEATURE_FILTER_BOXES            = 0x00002000;
    public static final int FEATURE_DATE_CHOOSER            = 0x00004000;
    public static final int FEATURE_AUTO_MENUS              = 0x00008000;
    public static final int FEATURE_BOX_ITM_WDGT            = 0x00010000;
    public static final int FEATURE_GUI_EDIT_CMD            = 0x00020000;
    public static final int FEATURE_LONG_DATA               = 0x00040000;
    public static final int FEATURE_TOKEN_SCANS             = 0x00080000;
    /*
       Next feature bit available is: 0x00100000
    */

    /** highest protocol version supported */
    public static final int VERSION = 0x00000004;

    public Globals globals;

    /**
     * Order matches the E_ codes: entry n-1 is the text for code n.
     */
    private static final String[] errorMessage = {
        "Network I/O error",
        "Connection refused by host",
        "Incorrect login information",
        "Network server error",
        "Unknown Host error",
    };

    /******************************************************************************
     * Pass an image or content to be added to an slot.
     *
     * @param   fld -- file containing the image to load.
     * @param   ap -- application where the file is located.
     * @param   r -- row where it will go
     * @param   c -- col where it will go
     ******************************************************************************/
    public void addImageItem(String ap, String fld, int r, int c) {
       TAddItem addItem = new TAddItem(ap, fld, r, c);
       try {
          // Each request is a TCommand header followed by its body on the same stream. The two
          // must stay in this order.
          initiate(new TCommand(3,
                                TAddItem.type));
          initiate(addItem);
       }
       catch (IOException e) {
          System.err.println("comm.IOHandler.addImageItem() IOException = " + e);
       }
    }

    /***************************************************************************
     * Queue a long data record to be sent to the server with the next show.
     *
     * @param src     The raw long data to send to the server
     **************************************************************************/
    public void addLongData(int row, int col, byte[] src) {
       // The queue is created on first use. sendShow sends it and resets it to null.
       if (longData == null) {
          longData = new TLongData();
       }
       longData.add(row, col, src);
    }

    /***************************************************************************
     * Queue a long data record to be sent to the server with the next show.
     *
     * @param src     The long data to send to the server
     **************************************************************************/
    public void addLongData(int row, int col, String src) {
       if (longData == null) {
          longData = new TLongData();
       }
       longData.add(row, col, src);
    }

    /******************************************************************************
     * Method to check the com Mask to see if the client supports a specific
     * Transaction.
     *
     * @return  true if the associated feature is supported by both the client and
     *          server and thus can be utilized.
     ******************************************************************************/
    public boolean checkForFeature(int featureMask) {
       // True only when every bit of featureMask is in the common mask. A mask of 0 is always
       // true. Until a feature exchange arrives comFeatureMask is 0, so every other feature reads
       // as unsupported.
       if ((comFeatureMask & featureMask) == featureMask) {
          return(true);
       } else {
          return(false);
       }
    }

    /**
     * Whether this connection is currently established and logged in.
     */
    public boolean connected () {
        // Because vers is static and set by every constructor, this mainly tests whether the input
        // stream is open.
        if (in == null || vers == 0)
            return false;
        else
            return true;
    }

    /**
     * This method performs the initial client/server handshake
     * protocol (including LOGIN information) and sets up I/O streams.
     *
     * @param user     The login name
     * @param password The login password
     * @param host     The hostname to connect to
     * @param port     The port number
     * @return         Any error code (0 if successful)
     */
    public int connect( String host, int port,
                        String user, String password,
                        String startAP, String startDB,
                        String startTY, String startPR,
                        boolean remap, UserDialog ud ) {

        // browser id 1 needs explicit privileges for socket access
        if (CharView.browserID == 1) {
           try {
              // The lookup comes first so that, where the class is absent, the privilege calls are
              // skipped. Any failure is only logged and the connection attempt continues.
              Class.forName("netscape.security.PrivilegeManager");
              PrivilegeManager.enablePrivilege("TerminalEmulator");
              PrivilegeManager.enablePrivilege("DatabaseAccess");
           } catch (Exception e) {
              System.err.println("oops e=" + e);
           }
        }

// If the protocol version is outside the defined range, ensure it is set to the
// highest supported value.
        if ((vers < 2) || (vers > VERSION)) {
           vers = VERSION;
        }


        // In this mode "user" is the command line of a program to start. That program must connect
        // back to the chosen local port. No login is sent and vers is not negotiated: one status
        // message is read and 0 is returned.
        if (host.equals("invoke")) {
           // start the program named by user and let it connect back to a local port
           try (ServerSocket server = new ServerSocket(0,5)) {
              // ServerSocket(0, 5) lets the system pick a free port, with a backlog of 5. The
              // child learns the port through the -x argument.
              String cmd = user + " -x=localhost:" + server.getLocalPort();
              Runtime.getRuntime().exec(cmd);

              // Blocks until the started program connects. The listening socket is closed when the
              // try block ends, but the accepted socket stays open.
              socket = server.accept();
              // false leaves Nagle's algorithm on, so small writes may be coalesced.
              socket.setTcpNoDelay(false);

              in  = socket.getInputStream();
              out = socket.getOutputStream();

              inStr = new DataInputStream(in);
              outStr = new DataOutputStream(out);

              // The status message must be read before any other traffic on this connection.
              MStatus status = new MStatus();
              status.read(in);

           } catch(IOException e) {
              System.err.println(Thread.currentThread() + " " + module +
                ".connect(): Unknown Host");
              e.printStackTrace();
              return E_CONNECTION_REFUSED;
           }

        } else {
            try {
                socket = new Socket(host,port);
                socket.setTcpNoDelay(false);

                in  = socket.getInputStream();
                out = socket.getOutputStream();

                inStr = new DataInputStream(in);
                outStr = new DataOutputStream(out);

            } catch(UnknownHostException e) {
                System.err.println(Thread.currentThread() + " " + module +
                  ".connect(): Unknown Host");
                  return E_HOSTNAME_ERROR;

             } catch(IOException e) {
                 System.err.println(Thread.currentThread() + " " + module +
                   ".connect(): Connection Error");
                 e.printStackTrace();
                 return E_CONNECTION_REFUSED;
             }

             try {
                TLogin login = (TLogin)initiate(new TLogin(user, password, startAP, startDB, startTY, startPR, remap, vers, ud));
                // A failed login or server check closes the new connection before returning.
                // Callers get a code from 1 to 5 that xlateMessage can turn into text.
                if (!login.loginOK) {
                    disconnect();
                    return E_LOGIN_INCORRECT;
                }
                if (!login.serverOK) {
                    disconnect();
                    return E_SERVER_ERROR;
                }
                // The version only ever moves down to what the server supports, never above the
                // clamped client value. Because vers is static, this affects every IOHandler.
                if (login.remote_version < vers) {
                    vers = login.remote_version;
                }
             } catch (IOException e) {
                 e.printStackTrace();
                 // A failure while closing is ignored so that the original I/O error code is
                 // returned.
                 try { disconnect(); } catch (IOException x) { }
                 return E_IO_ERROR;
             }
         }

         return 0;
    }

    /***************************************************************************
     * Defer a graphical object edit operation to the server,
     *
     * @param   row -- old row of item before operation.
     * @param   col -- old column of item before operation.
     * @param   height -- old num of rows of size before operation.
     * @param   width -- old num of cols of size before operation.
     * @param   op -- the operator to perform.
     *
     **************************************************************************/
    public void deferEdit(int row, int col, int height, int width, int op) {
       TDeferEdit edit = new TDeferEdit(row, col, height, width, op);
       try {
          initiate(new TCommand(3,
                                TDeferEdit.type));
          initiate(edit);
       }
       catch (IOException e) {
          System.err.println("comm.IOHandler.deferEdit() IOException = " + e);
       }
    }

    /**
     * The stream and socket fields are nulled after closing, so connected() reports false
     * afterwards.
     */
    public void disconnect() throws IOException {
        in.close();
        out.close();
        socket.close();
        in = null;
        out = null;
        socket = null;
    }

    /**
     * This method fires the object event..
     * @param handle     Handle of xobject being returned.
     * @param return_code  the code to return with this event.
     */
    public void fireObjectEvent (int handle, int return_code) {
        TObjectEvent toe = new TObjectEvent();
        toe.setReturnHandle(handle);
        toe.setReturnError(return_code);

       try {
           initiate(toe);
       }
       catch (IOException e) {
           System.err.println("comm.IOHandler.filreObjectEvent() IOException = " + e);
       }
    }

    /***************************************************************************
     * Pass date to the server to be formatted.
     *
     * @param   row -- row of the date field.
     * @param   col -- column of the date field.
     * @param   rawDate -- the raw date value from the slot.
     **************************************************************************/
    public void formatDate(int row, int col, byte[] rawDate)
    {
        TFormatDate tran = new TFormatDate(row, col, rawDate);
        try {
            initiate(new TCommand(3, TFormatDate.type));
            initiate(tran);
        }
        catch(IOException e) {
            System.err.println("IOHandler.formatDate(): IOException " + e);
        }
    }

    /*****************************************************************************/
    /* Get an application list from the server.    */
    /*****************************************************************************/
    public void getAppList()
    {
        try {
            initiate(new TCommand(0, TAppList.type));
        }
        catch(IOException e) {
            System.err.println("sendAppListReq(): IOException " + e);
        }
    }

    public int getCliFeatureMask() {
        return(cliFeatureMask);
    }

    public int getComFeatureMask() {
        return(comFeatureMask);
    }

    public void getFieldList(String app, String file) {
        try {
            initiate(new TCommand(3, TFieldList.type));
            initiate(new TFieldList(app, file));
        } catch(IOException e) {
            System.err.println("sendFieldListReq(): IOException " + e);
        }
    }

    public void getFileList(String app) {
        try {
            initiate(new TCommand(3, TFileList.type));
            initiate(new TFileList(app));
        } catch(IOException e) {
            System.err.println("sendFileListReq(): IOException " + e);
        }
    }

    /***************************************************************************
     * Send a request to obtain a resource from a cache on the server
     *
     * @param   cacheSig -- signature of the cache where the resource resides.
     * @param   group -- group of the resource to acquire.
     * @param   cachePath -- path of the resource in the cache.
     * @return  the resource, or null on an I/O error.
     **************************************************************************/
    public String getResource(String cacheSig, String group, String cachePath) {
       TResource resource = new TResource(cacheSig, group, cachePath);
        try {
            initiate(new TCommand(3, TResource.type));
            // Null is returned only on an I/O error. Other request methods here only log their
            // errors and return nothing.
            initiate(resource);
            return(resource.getResource());
        }
        catch(IOException e) {
            System.err.println("sendResourceReq(): IOException " + e);
            return(null);
        }
    }

    public int getSrvFeatureMask() {
        return(srvFeatureMask);
    }

    /***************************************************************************
     * Get a Token list from the server.
     *
     * @param   group -- the group to retrieve.
     * @param   start -- the start record.
     * @param   max -- the number or records to retrieve.
     * @return  Token list object as returned from the server.
     **************************************************************************/
    public MToken getToken(int group, int start, int max)
    {
        TToken token = new TToken(group, start, max);
        try {
            initiate(new TCommand(3, TToken.type));
            initiate(token);
            // The reply is read into a fresh TToken on the caller's thread, right after the
            // request is sent.
            token = new TToken();
            initiate(token);
            return(token.getToken());
        } catch (IOException e) {
            System.err.println("sendTokenReq(): IOException " + e);
            return(null);
        }
    }

    /**
     * Binds the transaction to this handler's data streams and starts it. It returns the same
     * object, so callers can cast it and read its fields. The streams exist only after connect.
     */
    public Transaction initiate(Transaction t) throws IOException {
        t.setStreams(inStr, outStr);
        t.start();
        return t;
    }

    /**
     * IOHandler constructor
     */
    public IOHandler(Document document, CharView v, int ver, Globals glob) {
        globals = glob;
        doc = document;
        view = v;
        // vers is static, so creating another handler resets the protocol version for all
        // instances.
        vers = ver;
        doc.registerIOHandler(this);
        // Transaction's view is shared by all transactions, and the last handler constructed sets
        // it.
        Transaction.setView(v);
    }

    public IOHandler(Document document, CharView v, Globals glob) {
        this(document, v, VERSION, glob);
    }

    /***************************************************************************
     * Ask the server to move an image item.
     *
     * @param   oldRow -- old row of item before operation.
     * @param   oldCol -- old column of item before operation.
     * @param   newRow -- new row of item after operation.
     * @param   newCol -- new column of item after operation.
     *
     **************************************************************************/
    public void moveImageItem(int oldRow, int oldCol, int newRow, int newCol) {
       TMoveItem moveItem = new TMoveItem(oldRow, oldCol, newRow, newCol);
       try {
          initiate(new TCommand(3,
                                TMoveItem.type));
          initiate(moveItem);
       }
       catch (IOException e) {
          System.err.println("comm.IOHandler.moveImageItem() IOException = " + e);
       }
    }

    /***************************************************************************
     * Ask the server to move and resize an image item.
     *
     * @param   oldRow -- old row of item before operation.
     * @param   oldCol -- old column of item before operation.
     * @param   newRow -- new row of item after operation.
     * @param   newCol -- new column of item after operation.
     * @param   newNumRows -- new num of rows of size after resize operation.
     * @param   newNumCols -- new num of cols of size after resize operation.
     *
     **************************************************************************/
    public void resizeImageItem(int oldRow, int oldCol, int newRow, int newCol,
                                   int newNumRows, int newNumCols) {
       TResizeItem resizeItem = new TResizeItem(oldRow, oldCol, newRow, newCol,
                                                newNumRows, newNumCols);
       try {
          initiate(new TCommand(3,
                                TResizeItem.type));
          initiate(resizeItem);
       }
       catch (IOException e) {
          System.err.println("comm.IOHandler.resizeImageItem() IOException = " + e);
       }
    }

    /**
     * This method establishes the server as an independent thread.
     */
    public void run() {
        serverLoop();
    }

    /**
    * This method defers the requested command to the server for processing.
    *
    * @param   cmd -- command being deferred to server (edit, insert, etc).
    * @param   subCmd -- subcommand of command (for example: border edit, content edit,.. etc
    * @param   pOldRow -- pixel old row before the command.
    * @param   pOldCol -- pixel old column before the command.
    * @param   pNewRow -- pixel new row after the command.
    * @param   pNewCol -- pixel new column after the command.
    * @param   sRows -- Num of rows of size after the operation.
    * @param   sCols -- Num of cols of size after the operation.
    * @param   ap -- application of this field.
    * @param   fld -- fld to specific field to process request.
    */
    public void sendGuiEditCmd(int cmd, int subCmd, int pOldRow, int pOldCol, int pNewRow, int pNewCol,
                                  int sRows, int sCols, String ap, String fld) {
       MGuiEditCmd editCmd =
            new MGuiEditCmd(cmd, subCmd, pOldRow, pOldCol, pNewRow, pNewCol, sRows, sCols, ap, fld);

       sendGuiEditCmd(editCmd);
    }

    /**
    * This method defers the requested command to the server for processing,
    * if the server supports GUI edit commands.
    *
    * @param   cmd -- the edit command being deferred to the server.
    */
    public void sendGuiEditCmd(MGuiEditCmd cmd) {

       // When the server has not agreed to GUI edit commands, the command is dropped without a
       // message.
       if (checkForFeature(IOHandler.FEATURE_GUI_EDIT_CMD))
       {
          TGuiEditCmd editCmd = new TGuiEditCmd(cmd);
          try {
             initiate(new TCommand(3,
                                   TGuiEditCmd.type));
             initiate(editCmd);
          }
          catch (IOException e) {
             System.err.println("comm.IOHandler.sendGuiEditCmd() IOException = " +
                                e);
          }
       }
    }

    /**
     * Must only run after serverLoop has received a SHOW, since show starts as null. localCache
     * and answer are allocated only in serverLoop.
     */
    public void sendShow() {
        int rows, cols;
        Document.locked = true;
        if ((doc.display.mode & TShow.M_COMPARE) != 0) {
            rows = Document.siz.height;
            cols = Document.siz.width;
            // Starts false and is raised by the loop below. Outside compare mode it is always
            // true.
            show.success = false;
            for (int i = 0; i < rows; i++)
                for (int j = 0; j < cols; j++) {
                    // Compare mode sends only the differences from the screen as last received. A
                    // cell equal to localCache goes out as 0, which means "unchanged", so the
                    // server cannot tell it apart from a cell the user set to byte 0. The answer
                    // is row-major: with 80 columns, row 2 column 5 is index 2*80+5 = 165.
                    if (doc.screen[i][j] == localCache[i][j]) {
                        answer[i*cols+j] = 0;
                    } else {
                        answer[i*cols+j] = doc.screen[i][j];
                    }
                    // In compare mode success is true only when some cell above the last three
                    // rows differs from doc.cache. With 24 rows, changes in rows 21 to 23 alone
                    // leave it false.
                    if (!show.success && i < rows - 3 &&
                            doc.screen[i][j] != doc.cache[i][j]) {
                        show.success = true;
                    }
                }
        } else {
            rows = Document.siz.height;
            cols = Document.siz.width;
            show.success = true;
            for (int i = 0; i < rows; i++)
                for (int j = 0; j < cols; j++) {
                    if (doc.screen[i][j] == localCache[i][j]) {
                        answer[i*cols+j] = 0;
                    } else {
                        answer[i*cols+j] = doc.screen[i][j];
                    }
                }
        }

        try {
            // The order is header, screen diff, then the SHOW reply. All three are written on the
            // same stream and must stay in this order.
            initiate(new TCommand(2, TShow.type));
            initiate(new TUpdateScreen(answer));
            initiate(show);
        } catch (IOException e) {
            System.err.println("sendShow(): IOException " + e);
        }
        // Only in save mode does the sent screen become the new doc.cache baseline for the success
        // test above. The copy runs even if the send failed.
        if ((doc.display.mode & TShow.M_SAVE) != 0) {
            for (int i = 0; i < Document.siz.height; i++)
                System.arraycopy(doc.screen[i], 0, doc.cache[i], 0, doc.siz.width);
        }
        // When the feature is common, a long-data record always follows the show, even an empty
        // one, and the queue is cleared. When it is not, queued data stays and keeps growing
        // across shows.
        if (checkForFeature(IOHandler.FEATURE_LONG_DATA)) {
            try {
                initiate(new TCommand(2, TLongData.type));
                if (longData == null) {
                    longData = new TLongData();
                }
                initiate(longData);
                longData = null;
            } catch (IOException e) {
                System.err.println("sendShow(): IOException " + e);
            }
        }
        doc.resetMenus();
    }

    public void serverLoop() {
        boolean finished = false;

        TMenu menu;
        TButton button;
        TCommand header;
        TCreateObject objectSpecs = null;
        TInvokeMethod methodSpecs = null;
        TDestroyObject objectSpecsD = null;

        // Sized once from Document.siz when the loop starts. sendShow indexes both buffers with
        // the same dimensions.
        localCache = new byte[Document.siz.height][Document.siz.width];
        answer = new byte[Document.siz.height * Document.siz.width];

        do {
            try {
                header = (TCommand)initiate(new TCommand());
                // Every message locks the document. Only some cases below clear the lock (ping,
                // lists, files, fields, objects, and a SHOW with M_WAIT). The rest leave it set
                // until a later message clears it.
                Document.locked = true;
                switch (header.command) {
                    case TInit.type:                                // init session
                        view.setStatusText("Negotiating GUI Interface options...");
                        view.repaint();
                        initiate(new TInit());
                        break;
                    case TFinish.type:                              // Logout
                        // doc.finish is set before closing, so it is already true if disconnect
                        // fails.
                        doc.finish = true;
                        disconnect();
                        finished = true;
                        break;
                    case TAttach.type:                              // attach session
                        view.setStatusText("Attaching GUI interface to server session...");
                        view.repaint();
                        initiate(new TAttach(Document.siz));
                        view.newConnection();
                        break;
                    case TKeymap.type:                              // load keymap
                        view.setStatusText("Loading Initialization data from server...");
                        view.repaint();
                        if (doc.keymap == null) {
                            doc.keymap = new Hashtable<>();
                        }
                        TKeymap tk = (TKeymap)initiate(new TKeymap());
                        doc.keymap.put(tk.map.id, tk.map);
                        // The map just read is still stored before this check. The header read
                        // here is consumed without being dispatched.
                        if (doc.keymap.size() > 3) {            // ignore extra KEYMAPS
                            initiate(new TCommand());
                        }
                        break;
                    case TUpdateScreen.type:                        // update screen
                        TUpdateScreen scr = (TUpdateScreen)initiate(new TUpdateScreen());
                        for (int i = 0; i < Document.siz.height; i++) {
                            System.arraycopy(scr.data, i*doc.siz.width,
                                        doc.Schanges[i], 0, doc.siz.width);
                            for (int j = 0; j < Document.siz.width; j++) {
                                // A zero byte means "leave this cell unchanged", so only nonzero
                                // bytes reach doc.screen. Schanges receives the raw row, zeros
                                // included. With width 80, row i starts at index i*80.
                                if (scr.data[i * Document.siz.width + j] != (byte)0) {
                                    doc.screen[i][j] = scr.data[i * Document.siz.width + j];
                                }
                            }
                        }
                        break;
                    case TUpdateAttribute.type:                     // update attributes (low 32 bits)
                        TUpdateAttribute attr = (TUpdateAttribute)initiate(new TUpdateAttribute());
                        for (int i = 0; i < Document.siz.height; i++) {
                            for (int j = 0; j < Document.siz.width; j++) {
                                // A value of -1 means "leave unchanged". Otherwise only the low 32
                                // bits are replaced and the high word is kept.
                                if (attr.data[i * Document.siz.width + j] != (short)-1) {
                                    doc.attributes[i][j] =
                                        (doc.attributes[i][j] & 0xffffffff00000000l) |
                                        (attr.data[i * Document.siz.width + j] & 0xffffffffl);
                                }
                            }
                        }
                        // Clears bit 0x100 in every column of the fourth row from the bottom (row
                        // 20 of 24) after each attribute update, whatever the server sent for that
                        // row.
                        for (int j = 0; j < Document.siz.width; j++) {
                            doc.attributes[Document.siz.height - 4][j] &= ~0x100L;
                        }
                        break;
                    case TPing.type:                                // Ping response
                        initiate(new TPing());
                        Document.locked = false;
                        break;
                    case TLoadUrl.type:                             // Load URL
                        TLoadUrl loadUrl = new TLoadUrl();
                        initiate(loadUrl);
                        doc.loadUrl(loadUrl.url());
                        break;
                    case TUpdateExtendedAttribute.type:             // update attributes (high 32 bits)
                        TUpdateExtendedAttribute attrX = (TUpdateExtendedAttribute)initiate(new TUpdateExtendedAttribute());
                        for (int i = 0; i < Document.siz.height; i++)
                            for (int j = 0; j < Document.siz.width; j++)
                                if (attrX.data[i * Document.siz.width + j] != (short)-1) {
                                    // In Java << binds tighter than &, so the value is shifted
                                    // into the high word first and then masked. The low word is
                                    // kept.
                                    doc.attributes[i][j] = (doc.attributes[i][j] & 0xffffffffl) |
                                        ((long)attrX.data[i * Document.siz.width + j] << 32 & 0xffffffff00000000l);
                                }
                        break;
                    case TAppList.type:                             //  App List
                    {
                        view.setStatusText("Downloading App List...");
                        view.repaint();
                        TAppList appList = new TAppList();
                        initiate(appList);
                        doc.loadAppList(appList.getList());
                        view.setStatusText("");
                        view.repaint();
                        Document.locked = false;
                        break;
                    }
                    case TFileList.type:                            // File List
                        view.setStatusText("Downloading File List...");
                        view.repaint();
                        TFileList fileList = new TFileList();
                        initiate(fileList);
                        doc.loadFileList(fileList.getList());
                        view.setStatusText("");
                        view.repaint();
                        Document.locked = false;
                        break;
                    case TFieldList.type:                           // Field List
                        view.setStatusText("Downloading Field List...");
                        view.repaint();
                        TFieldList fieldList = new TFieldList();
                        initiate(fieldList);
                        doc.loadFieldList(fieldList.getList());
                        view.setStatusText("");
                        view.repaint();
                        Document.locked = false;
                        break;
                    case TSendFile.type:                            // get download file
                        view.setStatusText("Downloading File...");
                        view.repaint();
                        TSendFile sendFile = new TSendFile();
                        initiate(sendFile);
                        view.setStatusText("");
                        view.repaint();
                        Document.locked = false;
                        break;
                    case TRecvFile.type:                            // get send file
                        view.setStatusText("uploading File...");
                        view.repaint();
                        TRecvFile recvFile = new TRecvFile();
                        initiate(recvFile);
                        view.setStatusText("");
                        view.repaint();
                        Document.locked = false;
                        break;
                    case TShow.type:                                // SHOW
                        show = (TShow)initiate(new TShow(checkForFeature(IOHandler.FEATURE_BOX_ITM_WDGT),doc.button));
                        if ((show.display.mode & TShow.M_ALARM) == TShow.M_ALARM) {
                            view.beep();
                        }
                        doc.display = show.display;
                        // Snapshot the screen as the server left it, before doc.update() and any
                        // typing. The next sendShow diffs against this copy, so this must run on
                        // every SHOW.
                        for (int i = 0; i < Document.siz.height; i++) {
                            System.arraycopy(doc.screen[i], 0, localCache[i], 0, Document.siz.width);
                        }
                        // The document is updated when the M_SHOW bit is set, or when the mode is
                        // exactly M_COMPARE with no other bits.
                        if ((doc.display.mode & TShow.M_SHOW) != 0 ||
                            doc.display.mode == TShow.M_COMPARE) {
                          doc.update();
                          if ((doc.display.mode & TShow.M_WAIT) != 0) {
                            // this processes a type ahead buffer that is pending...
                           synchronized(doc.syncLock){
                              // The lock is released and typeahead is replayed while holding
                              // doc.syncLock, so the two happen as one step with respect to other
                              // holders of that lock.
                              Document.locked = false;
                              view.processTypeaheadBuffer();
                           }
                          }
                        }
                        break;
                    case TMenu.type: {                              // Menu CMDS
                        menu = (TMenu)initiate(new TMenu());
                        doc.addMenu(menu);
                        break;
                    }
                    case TUpdateLangId.type:                        // change language id
                        doc.updateLangId((TUpdateLangId)initiate(new TUpdateLangId()));
                        break;
                    case TButton.type:                              // button data
                        button = (TButton)initiate(new TButton());
                        doc.button = button.button;
                        break;
                    case TAddField.type:                            // add field
                        TAddField addField = new TAddField(checkForFeature(IOHandler.FEATURE_BOX_ITM_WDGT));
                        initiate(addField);
                        doc.addField(addField.getList());
                        Document.locked = false;
                        break;
                    case TSetField.type:                           // set field
                        TSetField setField = new TSetField();
                        initiate(setField);
                        doc.setField(setField.getRow(),
                                         setField.getCol(),
                                         setField.getValue());
                        Document.locked = false;
                        break;
                    case TCreateObject.type:                        // create object
                        // The same object is initiated twice: first to read the request, then,
                        // after the local object is created, to send the result back.
                        // TDestroyObject below is initiated only once.
                        objectSpecs = new TCreateObject();
                        initiate(objectSpecs);
                        doc.createLocalObject(objectSpecs);
                        initiate(objectSpecs);
                        Document.locked = false;
                        break;
                    case TInvokeMethod.type:                        // invoke method
                        methodSpecs = new TInvokeMethod();
                        initiate(methodSpecs);
                        doc.invokeLocalMethod(methodSpecs);
                        initiate(methodSpecs);
                        Document.locked = false;
                        break;
                    case TDestroyObject.type:                       // destroy object
                        objectSpecsD = new TDestroyObject();
                        initiate(objectSpecsD);
                        doc.destroyLocalObject(objectSpecsD);
                        Document.locked = false;
                        break;
                    case TFeatureExch.type:                         // feature mask exchange
                        TFeatureExch featureTran = new TFeatureExch();
                        initiate(featureTran);
                        srvFeatureMask = featureTran.getSrvMask();
                        // The common mask is the AND of both sides. For example, a server mask of
                        // 0x00060004 gives 0x00060000, because the client default lacks 0x4. The
                        // client mask is sent back on the same transaction object after this.
                        comFeatureMask = srvFeatureMask & cliFeatureMask;
                        featureTran.setCliMask(cliFeatureMask);
                        initiate(featureTran);
                        break;
                    case TProcId.type:                              // server process id
                        TProcId procId = new TProcId();
                        initiate(procId);
                        doc.setProcId(procId.pid());
                        AppxMain.setServerPid(procId.pid());
                        view.setTitle(AppxMain.formatTitle());
                        break;
                }
            } catch (IOException e) {
                // Any I/O error in the loop, including one from disconnect after a logout, ends
                // the loop after this notice.
                JDialog lostConnect = new JDialog(view, "Communication Error", true);
                lostConnect.getContentPane().setLayout(new BorderLayout());
                JLabel label = new JLabel("Connection to server lost!  Client will now exit.");
                label.setIcon(view.errorIcon);
                label.setHorizontalAlignment(JLabel.CENTER);
                JButton destroy = new JButton("Close") {
                    public void fireActionPerformed(ActionEvent e) {
                        lostConnect.dispose();
                    }
                };
                JPanel okp = new JPanel();
                okp.setLayout(new FlowLayout());
                okp.add(destroy);
                lostConnect.getContentPane().add("South", okp);
                lostConnect.getContentPane().add("Center", label);
                lostConnect.pack();
                lostConnect.setBounds(100, 100,
                        (int)(lostConnect.getPreferredSize().width*1.25),
                        (int)(lostConnect.getPreferredSize().height*1.5));
                // The dialog is modal, so show() blocks until it is closed. The loop ends after
                // that, without closing the streams.
                lostConnect.show();
                finished = true;
                lostConnect.dispose();
            }
        } while (!finished);
    }

    /******************************************************************************
     * Method to set the initial client com mask.
     *
     * @param   newValue, the new mask value.
     ******************************************************************************/
    public void setCliFeatureMask(int newValue) {
        cliFeatureMask = newValue;
    }

    /******************************************************************************
     * Method to set the initial client communications mask.
     *
     * @param   newValue, the new mask value.
     ******************************************************************************/
    public void setComFeatureMask(int newValue) {
        comFeatureMask = newValue;
    }

    /******************************************************************************
     * Method to set the initial server communications mask.
     *
     * @param   newValue, the new mask value.
     ******************************************************************************/
    public void setSrvFeatureMask(int newValue) {
        srvFeatureMask = newValue;
    }

    /**
     * retCode must be an E_ code from 1 to 5. Code 0 (success) or any other value is outside
     * errorMessage and throws.
     */
    public String xlateMessage(int retCode) {
        return errorMessage[retCode-1];
    }
}
