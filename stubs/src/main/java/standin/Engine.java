/*
 * Stand-in for the engine, the host program the client connects to (remotely over TCP, or started as
 * its local engine). The real one cannot be had, so this plays a session script the tester writes,
 * speaks the wire format of PROTOCOL.md byte for byte, answers the client's requests from data the
 * script gives, and prints one line for everything it receives. It does not use the client's classes:
 * the wire is written with DataInputStream/DataOutputStream directly.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The engine stand-in. Usage:
 * <pre>
 *   java -cp stubs/target/classes standin.Engine -port=8060 -user=U -password=P [-out=FILE] [script]
 *   stubs/engine.sh [-out=FILE] [script] -x=localhost:PORT      (as the client's local engine)
 * </pre>
 * Without a script it plays {@code demo.script} beside its {@code target/classes}.
 */
public class Engine
{
    /** SHOW mode bits, as TShow.M_* (CHECK 1, SHOW 2, ALARM 4, WAIT 8, PAINT 16, COMPARE 32, SAVE 64). */
    static final String[] MODES = {"CHECK", "SHOW", "ALARM", "WAIT", "PAINT", "COMPARE", "SAVE"};
    static final int M_WAIT = 8;
    static final int FEATURE_BOX_ITM_WDGT = 0x00010000;
    static final int FEATURE_LONG_DATA = 0x00040000;
    /** Chunk size of a download; the client reads chunks into a 2048-byte buffer. */
    static final int CHUNK = 2048;

    private DataInputStream in;
    private DataOutputStream out;
    private final PrintStream log;
    private final Path base;                       // directory of the script, for relative paths

    private int version = 4;                       // protocol version agreed with the client
    private int common;                            // common feature mask
    private int rows, cols;
    private byte[] screen;                         // what the client shows, as far as the engine knows
    private byte[] text;                           // pending screen cells, 0 = unchanged
    private int[] attr, xattr;                     // pending attributes, -1 = unchanged
    private ByteArrayOutputStream fields = new ByteArrayOutputStream(), buttons = new ByteArrayOutputStream(),
            boxes = new ByteArrayOutputStream();
    private int nFields, nButtons, nBoxes, keymaps, lastHandle, lastEvent;
    private boolean hadButtons;
    private final List<Menu> menus = new ArrayList<>();

    // data the script gives for the client's requests
    private final List<String> apps = new ArrayList<>();
    private final Map<String, List<String>> files = new HashMap<>(), fieldLists = new HashMap<>(),
            tokens = new HashMap<>();
    private final Map<String, String> resources = new HashMap<>();

    /** A menu being collected from a {@code menu} line and its {@code item} lines. */
    private static class Menu {
        ByteArrayOutputStream head = new ByteArrayOutputStream(), items = new ByteArrayOutputStream();
        int count;
    }

    Engine(PrintStream log, Path base) {
        this.log = log;
        this.base = base;
        size(24, 80);
    }

    public static void main(String[] args) throws Exception {
        String x = null, user = null, password = null, outFile = null, script = null;
        int port = 8060;
        for (String a : args) {
            if (a.startsWith("-x=")) x = a.substring(3);
            else if (a.startsWith("-port=")) port = Integer.parseInt(a.substring(6));
            else if (a.startsWith("-user=")) user = a.substring(6);
            else if (a.startsWith("-password=")) password = a.substring(10);
            else if (a.startsWith("-out=")) outFile = a.substring(5);
            else if (a.startsWith("-")) usage("unknown option " + a);
            else script = a;
        }
        Path sp = script != null ? Paths.get(script) : defaultScript();
        List<String> lines = Files.readAllLines(sp);
        PrintStream log = outFile == null ? System.out : new PrintStream(new FileOutputStream(outFile), true);
        Engine e = new Engine(log, sp.toAbsolutePath().getParent());
        Socket s;
        if (x != null) {
            int colon = x.lastIndexOf(':');
            s = new Socket(x.substring(0, colon), Integer.parseInt(x.substring(colon + 1)));
            e.streams(s);
            e.status(0, true, 4);
            e.out.flush();
        } else {
            if (user == null || password == null) usage("a remote engine needs -user= and -password=");
            try (ServerSocket ss = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
                e.print("LISTEN port=" + ss.getLocalPort());
                s = ss.accept();
            }
            e.streams(s);
            if (!e.login(user, password)) {
                s.close();
                System.exit(1);
            }
        }
        int rc = e.play(lines) ? 0 : 2;
        s.close();
        System.exit(rc);
    }

    static void usage(String why) {
        System.err.println("Engine: " + why + "\nusage: Engine -port=N -user=U -password=P [-out=FILE] [script]"
                + "\n       Engine -x=HOST:PORT [-out=FILE] [script]");
        System.exit(2);
    }

    /** demo.script in the stubs directory, two levels above the classes directory. */
    static Path defaultScript() throws Exception {
        Path classes = Paths.get(Engine.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        return classes.getParent().getParent().resolve("demo.script");
    }

    void streams(Socket s) throws IOException {
        in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
        out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
    }

    void print(String line) {
        log.println(line);
        log.flush();
    }

    /** Reads MLogin, checks it and answers the two statuses (just one, false, when refused). */
    boolean login(String user, String password) throws IOException {
        int vers = in.readByte(), remap = in.readByte();
        String u = str(), p = str(), ap = str(), db = str(), type = str(), process = str();
        boolean ok = u.equals(user) && p.equals(password);
        print("LOGIN user=" + u + " ap=" + ap + " db=" + db + " type=" + type + " process=" + process
                + " vers=" + vers + " remap=" + remap + " -> " + (ok ? "accepted" : "refused"));
        status(2, ok, 0);
        if (ok) {
            version = Math.min(vers, 4);
            status(2, true, version);
        }
        out.flush();
        return ok;
    }

    /**
     * Plays the script, then (without a logout) answers requests until the client closes.
     * Returns false when the client closed before the script ended.
     */
    boolean play(List<String> lines) throws IOException {
        int n = 0;
        try {
            for (String line : lines) {
                n++;
                line = line.strip();
                if (line.isEmpty() || line.startsWith("#")) continue;
                try {
                    if (!exec(line)) return true;
                } catch (RuntimeException | java.nio.file.FileSystemException ex) {
                    System.err.println("script line " + n + ": " + ex + ": " + line);
                }
            }
            while (true) request();
        } catch (EOFException | java.net.SocketException ex) {
            print("CLOSED");
            return n >= lines.size();
        }
    }

    /** Runs one script line; false after logout. */
    boolean exec(String line) throws IOException {
        String[] t = line.split("\\s+");
        String cmd = t[0].toLowerCase();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        switch (cmd) {
        case "init":                                    // init [DISABLE]
            send(10, new byte[] {(byte) (t.length > 1 ? num(t[1]) : 0)});
            int code = in.readByte(); in.readInt();     // header(3, 3)
            int[] st = readStatus();
            if (st[2] >= 2) version = Math.min(st[2], 4);
            print("INIT reply=" + code + " version=" + st[2]);
            break;
        case "features":                                // features MASK
            int mask = num(t[1]);
            d.writeInt(mask);
            send(68, b.toByteArray());
            int client = in.readInt();
            common = mask & client;
            print("FEATURES client=" + hex(client) + " common=" + hex(common));
            break;
        case "attach":
            send(17, new byte[0]);
            int[] v = new int[6];
            for (int i = 0; i < 6; i++) v[i] = in.readInt();
            size(v[0], v[1]);
            print("ATTACH rows=" + v[0] + " cols=" + v[1] + " min=" + v[2] + "x" + v[3] + " max=" + v[4] + "x" + v[5]);
            break;
        case "keymap":                                  // keymap ID KEY MODS OPTION ...
            if (keymaps == 3) throw new IllegalStateException("at most three keymaps");
            d.writeInt(num(t[1]));
            d.writeShort((t.length - 2) / 3);
            for (int i = 2; i + 2 < t.length; i += 3) {
                d.writeInt(key(t[i]));
                d.writeInt(num(t[i + 1]));
                d.writeShort(num(t[i + 2]));
            }
            send(19, b.toByteArray());
            keymaps++;
            print("KEYMAP id=" + num(t[1]) + " ack=" + in.readInt());
            break;
        case "pid":                                     // pid TEXT
            str(d, rest(line, 1));
            send(69, b.toByteArray());
            break;
        case "lang":                                    // lang ID LOWERYES LOWERNO UPPERYES UPPERNO
            d.write(pad(t[1], 3));
            for (int i = 2; i < 6; i++) d.writeByte(t[i].charAt(0));
            send(74, b.toByteArray());
            break;
        case "clear":
            Arrays.fill(text, (byte) ' ');
            Arrays.fill(attr, 0);
            Arrays.fill(xattr, 0);
            break;
        case "text":                                    // text ROW COL TEXT
            byte[] s = rest(line, 3).getBytes();
            int at = cell(t[1], t[2]);
            for (int i = 0; i < s.length && (at + i) / cols == at / cols; i++) text[at + i] = s[i];
            break;
        case "copy":                                    // copy ROW COL LEN TOROW TOCOL (from the known screen)
            int from = cell(t[1], t[2]), to = cell(t[4], t[5]);
            for (int i = 0; i < num(t[3]); i++) text[to + i] = screen[from + i] == 0 ? (byte) ' ' : screen[from + i];
            break;
        case "attr":                                    // attr ROW COL LEN VALUE
        case "xattr":
            int[] a = cmd.equals("attr") ? attr : xattr;
            Arrays.fill(a, cell(t[1], t[2]), cell(t[1], t[2]) + num(t[3]), num(t[4]));
            break;
        case "box":                                     // box ROW COL ROWS COLS [TITLE]
            d = new DataOutputStream(boxes);
            for (int i = 1; i <= 4; i++) d.writeShort(num(t[i]));
            if ((common & FEATURE_BOX_ITM_WDGT) != 0) str(d, rest(line, 5));
            nBoxes++;
            break;
        case "field":                                   // field ROW COL ROWS COLS TYPE FLAGS AP NAME [WIDGET [EXTRA]]
            d = new DataOutputStream(fields);
            for (int i = 1; i <= 4; i++) d.writeShort(num(t[i]));
            d.writeByte(t[5].charAt(0));
            d.writeByte(num(t[6]));
            str(d, dash(t[7]));
            str(d, dash(t[8]));
            if ((common & FEATURE_BOX_ITM_WDGT) != 0) {
                d.writeByte(t.length > 9 ? num(t[9]) : 0);
                str(d, rest(line, 10));
            }
            nFields++;
            break;
        case "button":                                  // button ROW COL ROWS COLS OPTION WIDGET IMAGE [LABEL]
            d = new DataOutputStream(buttons);
            for (int i = 1; i <= 5; i++) d.writeShort(num(t[i]));
            d.writeByte(num(t[6]));
            str(d, rest(line, 8));
            str(d, dash(t[7]));
            nButtons++;
            break;
        case "menu":                                    // menu NO TYPE USE KEY LABEL|COMMAND
            Menu m = new Menu();
            d = new DataOutputStream(m.head);
            d.writeShort(num(t[1]));
            d.writeByte(num(t[2]));
            d.writeByte(num(t[3]));
            d.writeByte(keyChar(t[4]));
            labelCommand(d, rest(line, 5));
            menus.add(m);
            break;
        case "item":                                    // item KEY LABEL|COMMAND (of the last menu)
            m = menus.get(menus.size() - 1);
            d = new DataOutputStream(m.items);
            labelCommand(d, rest(line, 2));
            d.writeByte(keyChar(t[1]));
            m.count++;
            break;
        case "show":                                    // show MODE ROW COL [OPTION]
            int mode = mode(t[1]);
            flush();
            d.writeByte(mode);
            d.writeShort(num(t[2]));
            d.writeShort(num(t[3]));
            d.writeShort(t.length > 4 ? num(t[4]) : 0);
            d.writeShort(nBoxes);
            boxes.writeTo(d);
            boxes.reset();
            nBoxes = 0;
            send(12, b.toByteArray());
            if ((mode & M_WAIT) != 0) {
                while (request() != 12);
                if ((common & FEATURE_LONG_DATA) != 0) while (request() != 86);
            }
            break;
        case "set":                                     // set ROW COL TEXT
            d.writeByte(num(t[1]));
            d.writeByte(num(t[2]));
            str(d, rest(line, 3));
            send(85, b.toByteArray());
            break;
        case "ping":
            send(25, new byte[0]);
            st = readStatus();
            print("PING code=" + st[0] + " success=" + st[1]);
            break;
        case "url":                                     // url TEXT
            str(d, rest(line, 1));
            send(26, b.toByteArray());
            break;
        case "download":                                // download FILE [CLIENTNAME]
            download(base.resolve(t[1]), rest(line, 2));
            break;
        case "upload":                                  // upload [CLIENTNAME [SAVEAS]]
            upload(t.length > 1 ? dash(t[1]) : "", t.length > 2 ? base.resolve(t[2]) : null);
            break;
        case "create":                                  // create CLASS [ARG ...]
            d.writeInt(0);
            str(d, t[1]);
            args(d, words(line, 2));
            send(64, b.toByteArray());
            lastHandle = in.readInt();
            print("CREATE class=" + t[1] + " handle=" + lastHandle + " error=" + in.readInt());
            break;
        case "invoke":                                  // invoke HANDLE METHOD [ARG ...]
            int h = handle(t[1]);
            d.writeInt(h);
            str(d, t[2]);
            args(d, words(line, 3));
            send(65, b.toByteArray());
            int err = in.readInt();
            print("INVOKE handle=" + h + " method=" + t[2] + " error=" + err + " return=" + arg());
            break;
        case "destroy":                                 // destroy HANDLE
            d.writeInt(handle(t[1]));
            str(d, "");
            d.writeShort(0);
            send(66, b.toByteArray());
            break;
        case "event":                                   // event [HANDLE]
            h = t.length > 1 ? handle(t[1]) : 0;
            do {
                while (request() != 67);
            } while (h != 0 && lastEvent != h);
            break;
        case "sleep":                                   // sleep MILLIS
            out.flush();
            try { Thread.sleep(num(t[1])); } catch (InterruptedException ex) { }
            break;
        case "apps":                                    // apps AP ...
            apps.clear();
            apps.addAll(Arrays.asList(t).subList(1, t.length));
            break;
        case "files":                                   // files AP NAME[:TYPE] ...
            files.put(t[1], Arrays.asList(t).subList(2, t.length));
            break;
        case "fields":                                  // fields AP FILE NAME:TYPE:DESCRIPTION|...
            fieldLists.put(t[1] + " " + dash(t[2]).trim(), split(rest(line, 3)));
            break;
        case "tokens":                                  // tokens GROUP v1|v2|...
            tokens.put(String.valueOf(num(t[1])), split(rest(line, 2)));
            break;
        case "resource":                                // resource AP.VE.CACHEID.STATE|CTX.ID.TYPE PATH
            String[] k = t[1].split("\\|");
            String[] sig = k[0].split("\\."), grp = k[1].split("\\.");
            resources.put(key(pad(sig[0], 3), pad(sig[1], 2), pad(sig[2], 8), num("0x" + sig[3]),
                    num("0x" + grp[0]), num("0x" + grp[1]), num("0x" + grp[2])), rest(line, 2));
            break;
        case "logout":
            send(14, new byte[0]);
            return false;
        default:
            throw new IllegalArgumentException("unknown command " + t[0]);
        }
        return true;
    }

    /** Sends what the next SHOW needs: screen, attributes, fields, buttons, menus. */
    void flush() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        boolean any = false;
        for (int i = 0; i < text.length; i++) {
            if (text[i] != 0) {
                screen[i] = text[i];
                any = true;
            }
        }
        if (any) {
            d.writeInt(text.length);
            d.write(text);
            send(21, b.toByteArray());
            Arrays.fill(text, (byte) 0);
        }
        attributes(22, attr, version <= 2);
        attributes(27, xattr, false);
        if (nFields > 0) {
            new DataOutputStream(fields).write(new byte[(common & FEATURE_BOX_ITM_WDGT) != 0 ? 17 : 14]);
            send(72, fields.toByteArray());
            fields.reset();
            nFields = 0;
        }
        if (nButtons > 0 || hadButtons) {
            b.reset();
            d.writeShort(nButtons);
            buttons.writeTo(d);
            send(75, b.toByteArray());
            buttons.reset();
            hadButtons = nButtons > 0;
            nButtons = 0;
        }
        for (Menu m : menus) {
            b.reset();
            m.head.writeTo(d);
            d.writeShort(m.count);
            m.items.writeTo(d);
            send(81, b.toByteArray());
        }
        menus.clear();
    }

    void attributes(int cmd, int[] a, boolean shorts) throws IOException {
        if (Arrays.stream(a).allMatch(x -> x == -1)) return;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(a.length);
        for (int x : a) {
            if (shorts) d.writeShort(x);
            else d.writeInt(x);
        }
        send(cmd, b.toByteArray());
        Arrays.fill(a, -1);
    }

    /** Reads one request of the client, answers it and prints its line; returns its code. */
    int request() throws IOException {
        out.flush();
        int cmd = in.readUnsignedByte();
        in.readInt();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        switch (cmd) {
        case 12: {                                      // SHOW reply
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            int mode = in.readByte(), row = in.readShort(), col = in.readShort(), option = in.readShort();
            int n = in.readShort();
            for (int i = 0; i < n; i++) {
                for (int j = 0; j < 4; j++) in.readShort();
                if ((common & FEATURE_BOX_ITM_WDGT) != 0) str();
            }
            int check = in.readByte();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < data.length; i++) {
                if (data[i] == 0) continue;
                int j = i;
                while (j < data.length && data[j] != 0 && (j == i || j % cols != 0)) j++;
                sb.append(' ').append(i / cols + 1).append(',').append(i % cols + 1).append(' ')
                  .append(quote(Arrays.copyOfRange(data, i, j)));
                if (j <= screen.length) System.arraycopy(data, i, screen, i, j - i);
                i = j - 1;
            }
            print("SHOW option=" + option + " cursor=" + row + "," + col + " check=" + check + " changed:"
                    + (sb.length() == 0 ? " none" : sb));
            break;
        }
        case 86: {                                      // long data
            int n = in.readInt();
            StringBuilder sb = new StringBuilder("LONGDATA count=" + n + ":");
            for (int i = 0; i < n; i++) {
                int row = in.readShort(), col = in.readShort();
                byte[] v = new byte[in.readInt()];
                in.readFully(v);
                sb.append(' ').append(row).append(',').append(col).append(' ').append(quote(v));
            }
            print(sb.toString());
            break;
        }
        case 28:                                        // app list
            for (String ap : apps) d.write(pad(ap, 3));
            d.write(new byte[3]);
            send(28, b.toByteArray());
            print("APPLIST -> " + apps.size());
            break;
        case 29: {                                      // file list
            String ap = name(3);
            List<String> l = files.getOrDefault(ap, List.of());
            for (String f : l) {
                String[] p = f.split(":");
                d.write(pad(p[0], 8));
                d.writeByte(p.length > 1 ? num(p[1]) : 1);
            }
            d.write(new byte[9]);
            send(29, b.toByteArray());
            print("FILELIST ap=" + ap + " -> " + l.size());
            break;
        }
        case 49: {                                      // field list
            String ap = name(3), file = name(8);
            List<String> l = fieldLists.getOrDefault(ap + " " + file, List.of());
            for (String f : l) {
                String[] p = f.split(":", 3);
                d.write(pad(p[0], 8));
                d.writeByte(num(p[1]));
                str(d, p.length > 2 ? p[2] : "");
            }
            d.write(new byte[11]);
            send(49, b.toByteArray());
            print("FIELDLIST ap=" + ap + " file=" + file + " -> " + l.size());
            break;
        }
        case 79: {                                      // token list, answered without a header
            int group = in.readShort(), start = in.readInt(), max = in.readInt();
            List<String> l = tokens.getOrDefault(String.valueOf(group), List.of());
            l = l.subList(Math.min(start, l.size()), max > 0 ? Math.min(start + max, l.size()) : l.size());
            out.writeShort(group);
            out.writeInt(l.size());
            for (String v : l) str(out, v);
            print("TOKEN group=" + group + " start=" + start + " max=" + max + " -> " + l.size());
            break;
        }
        case 83:                                        // resource, answered without a header
            resource();
            break;
        case 84: {                                      // format date, answered by a set field
            int row = in.readByte(), col = in.readByte();
            byte[] raw = new byte[8];
            in.readFully(raw);
            String r = new String(raw), v = r.matches("\\d{8}")
                    ? r.substring(4, 6) + "/" + r.substring(6, 8) + "/" + r.substring(0, 4) : r.trim();
            d.writeByte(row);
            d.writeByte(col);
            str(d, v);
            send(85, b.toByteArray());
            print("FORMATDATE row=" + row + " col=" + col + " date=" + r + " -> " + v);
            break;
        }
        case 70:
            print("ADDITEM ap=" + str() + " fld=" + str() + " row=" + in.readShort() + " col=" + in.readShort());
            break;
        case 76:
            print("MOVEITEM from=" + pos() + " to=" + pos());
            break;
        case 77:
            print("RESIZEITEM from=" + pos() + " to=" + pos() + " size=" + in.readShort() + "x" + in.readShort());
            break;
        case 78:
            print("DEFEREDIT row=" + in.readShort() + " col=" + in.readShort() + " rows=" + in.readShort()
                    + " cols=" + in.readShort() + " op=" + in.readInt());
            break;
        case 82:
            print("GUIEDIT cmd=" + in.readInt() + " sub=" + in.readInt() + " old=" + in.readInt() + "," + in.readInt()
                    + " new=" + in.readInt() + "," + in.readInt() + " size=" + in.readInt() + "x" + in.readInt()
                    + " ap=" + str() + " fld=" + str());
            break;
        case 67:                                        // object event
            lastEvent = in.readInt();
            print("EVENT handle=" + lastEvent + " error=" + in.readInt());
            break;
        default:
            print("UNKNOWN cmd=" + cmd);
            throw new IOException("unknown request " + cmd + ", the stream cannot be followed further");
        }
        return cmd;
    }

    /** Answers a resource request with the bytes of the file the script names for it (loc 3, direct). */
    void resource() throws IOException {
        byte[] ap = new byte[3], ver = new byte[2], id = new byte[8];
        in.readFully(ap);
        in.readFully(ver);
        in.readFully(id);
        int state = in.readUnsignedByte(), resId = in.readUnsignedShort(), ctx = in.readInt(),
            type = in.readUnsignedByte();
        in.readFully(new byte[3]);
        String key = key(ap, ver, id, state, ctx, resId, type), path = resources.get(key);
        byte[] data = new byte[0];
        try {
            if (path != null) data = Files.readAllBytes(base.resolve(path));
        } catch (java.nio.file.FileSystemException ex) {
            System.err.println("resource " + key + ": " + ex);
            path = null;
        }
        out.write(ap);
        out.write(ver);
        out.write(id);
        out.writeByte(state);
        out.writeByte(path == null ? 0 : 3);
        String p = path == null ? "" : path.toLowerCase();
        out.writeByte(p.endsWith(".jpg") || p.endsWith(".jpeg") ? 1 : p.endsWith(".gif") ? 2 : 0);
        out.writeInt(data.length);
        out.write(data);
        print("RESOURCE " + key + " -> " + (path == null ? "none" : path + " (" + data.length + " bytes)"));
    }

    /** Sends a file to the client (command 71). */
    void download(Path file, String name) throws IOException {
        byte[] data = Files.readAllBytes(file);
        out.writeByte(71);
        out.writeInt(8 + name.length());
        out.writeInt(data.length);
        out.writeInt(name.getBytes().length);
        out.write(name.getBytes());
        if (readStatus()[1] == 0) {
            print("DOWNLOAD refused");
            return;
        }
        for (int i = 0; i < data.length; i += CHUNK) {
            int n = Math.min(CHUNK, data.length - i);
            out.writeInt(n);
            out.write(data, i, n);
        }
        out.writeInt(0);
        out.flush();
        String path = new String(bytes(in.readInt()));
        print("DOWNLOAD path=" + path + " bytes=" + data.length + " ok=" + readStatus()[1]);
    }

    /** Fetches a file from the client (command 73); keeps it when the script names a place. */
    void upload(String name, Path saveAs) throws IOException {
        out.writeByte(73);
        out.writeInt(4 + name.length());
        out.writeInt(name.getBytes().length);
        out.write(name.getBytes());
        if (readStatus()[1] == 0) {
            print("UPLOAD refused");
            return;
        }
        int size = in.readInt();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int n = in.readInt(); n != 0; n = in.readInt()) data.write(bytes(n));
        String path = new String(bytes(in.readInt()));
        int ok = readStatus()[1];
        if (saveAs != null) Files.write(saveAs, data.toByteArray());
        byte[] head = Arrays.copyOf(data.toByteArray(), Math.min(data.size(), 64));
        print("UPLOAD path=" + path + " size=" + size + " bytes=" + data.size() + " ok=" + ok + " data=" + quote(head));
    }

    // ---- wire helpers ----

    /** Sends one command: header (code, payload length) and payload. */
    void send(int cmd, byte[] payload) throws IOException {
        out.writeByte(cmd);
        out.writeInt(payload.length);
        out.write(payload);
        out.flush();
    }

    void status(int code, boolean success, int vers) throws IOException {
        out.writeByte(code);
        out.writeByte(success ? 1 : 0);
        out.writeByte(vers);
    }

    int[] readStatus() throws IOException {
        out.flush();
        return new int[] {in.readByte(), in.readByte(), in.readByte()};
    }

    byte[] bytes(int n) throws IOException {
        byte[] b = new byte[n];
        in.readFully(b);
        return b;
    }

    String str() throws IOException {
        return new String(bytes(in.readUnsignedShort()));
    }

    static void str(DataOutputStream d, String s) throws IOException {
        byte[] b = s == null ? new byte[0] : s.getBytes();
        d.writeShort(b.length);
        d.write(b);
    }

    /** A fixed-size name, trimmed. */
    String name(int n) throws IOException {
        return new String(bytes(n)).trim();
    }

    String pos() throws IOException {
        return in.readShort() + "," + in.readShort();
    }

    /** An MArgBlock: 'S' + str or 'I' + int. */
    String arg() throws IOException {
        int tag = in.readByte();
        if (tag == 'I') return String.valueOf(in.readInt());
        if (tag == 'S') return quote(str().getBytes());
        throw new IOException("bad argument tag " + tag);
    }

    /** Writes the arg count and MArgBlocks: integers as 'I', anything else (or "quoted") as 'S'. */
    static void args(DataOutputStream d, String rest) throws IOException {
        List<String[]> l = new ArrayList<>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(rest);
        while (m.find()) l.add(new String[] {m.group(1), m.group(2)});
        d.writeShort(l.size());
        for (String[] a : l) {
            if (a[1] != null && a[1].matches("-?\\d+")) {
                d.writeByte('I');
                d.writeInt(Integer.parseInt(a[1]));
            } else {
                d.writeByte('S');
                str(d, a[0] != null ? a[0] : a[1]);
            }
        }
    }

    static void labelCommand(DataOutputStream d, String s) throws IOException {
        int bar = s.indexOf('|');
        str(d, bar < 0 ? s : s.substring(0, bar));
        str(d, bar < 0 ? "" : s.substring(bar + 1));
    }

    // ---- script helpers ----

    void size(int r, int c) {
        rows = r;
        cols = c;
        screen = new byte[r * c];
        text = new byte[r * c];
        attr = new int[r * c];
        xattr = new int[r * c];
        Arrays.fill(attr, -1);
        Arrays.fill(xattr, -1);
    }

    /** Index of a 1-based cell. */
    int cell(String row, String col) {
        int r = num(row), c = num(col);
        if (r < 1 || r > rows || c < 1 || c > cols) throw new IllegalArgumentException("no cell " + r + "," + c);
        return (r - 1) * cols + c - 1;
    }

    int handle(String s) {
        return s.equals("last") ? lastHandle : num(s);
    }

    /** A SHOW mode: a number, or names joined by '+', e.g. SHOW+WAIT. */
    static int mode(String s) {
        if (Character.isDigit(s.charAt(0))) return num(s);
        int m = 0;
        for (String n : s.toUpperCase().split("\\+")) {
            int i = Arrays.asList(MODES).indexOf(n);
            if (i < 0) throw new IllegalArgumentException("no mode " + n);
            m |= 1 << i;
        }
        return m;
    }

    /** A key code: a number or a KeyEvent.VK_* name. */
    static int key(String s) {
        if (!s.startsWith("VK_")) return num(s);
        try {
            return java.awt.event.KeyEvent.class.getField(s).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no key " + s);
        }
    }

    static int keyChar(String s) {
        return s.equals("-") ? 0 : s.charAt(0);
    }

    static int num(String s) {
        return s.startsWith("0x") ? (int) Long.parseLong(s.substring(2), 16) : Integer.parseInt(s);
    }

    static String hex(int v) {
        return String.format("0x%08x", v);
    }

    static String dash(String s) {
        return s.equals("-") ? "" : s;
    }

    /** The line after its first n words. */
    static String words(String line, int n) {
        String[] p = line.split("\\s+", n + 1);
        return p.length > n ? p[n] : "";
    }

    /** The line after its first n words, without surrounding double quotes. */
    static String rest(String line, int n) {
        String r = words(line, n);
        return r.length() > 1 && r.startsWith("\"") && r.endsWith("\"") ? r.substring(1, r.length() - 1) : r;
    }

    static List<String> split(String s) {
        return s.isEmpty() ? List.of() : Arrays.asList(s.split("\\|", -1));
    }

    static byte[] pad(String s, int n) {
        byte[] b = new byte[n];
        Arrays.fill(b, (byte) ' ');
        System.arraycopy(s.getBytes(), 0, b, 0, Math.min(n, s.length()));
        return b;
    }

    /** A resource key as the client names it: AP.VE.CACHEID.STATE|CTX.ID.TYPE, names trimmed, hex numbers. */
    static String key(byte[] ap, byte[] ver, byte[] id, int state, int ctx, int resId, int type) {
        return new String(ap).trim() + "." + new String(ver).trim() + "." + new String(id).trim() + "."
                + Integer.toHexString(state) + "|" + Integer.toHexString(ctx) + "." + Integer.toHexString(resId)
                + "." + Integer.toHexString(type);
    }

    /** Bytes as a quoted string: printable ASCII as is (with \" and \\), others as \xNN. */
    static String quote(byte[] b) {
        StringBuilder sb = new StringBuilder("\"");
        for (byte x : b) {
            if (x == '"' || x == '\\') sb.append('\\').append((char) x);
            else if (x >= 32 && x < 127) sb.append((char) x);
            else sb.append(String.format("\\x%02x", x & 0xff));
        }
        return sb.append('"').toString();
    }
}
