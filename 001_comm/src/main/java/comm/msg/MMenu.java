package comm.msg;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * An engine menu: `short` number, `byte` type, `byte` use 0/1, `byte` shortcut, `str` label,
 * `str` command, `short` item count, then the MMnu items.
 */
public class MMenu {
    public int menuNo;
    public int menuType;
    public boolean menuUse;
    public char menuShortcut;
    /** null when the engine sent none. */
    public String menuLabel;
    public Vector<MMnu> mnuBlock = new Vector<MMnu>();

    private String menuCommand = "";

    /** A copy with its own item list; the items themselves are shared. */
    public MMenu duplicate() {
        MMenu copy = new MMenu();
        copy.menuNo = menuNo;
        copy.menuType = menuType;
        copy.menuUse = menuUse;
        copy.menuShortcut = menuShortcut;
        copy.menuLabel = menuLabel;
        copy.menuCommand = menuCommand;
        // Adding or removing items in the copy leaves this list alone, but changing an item shows
        // in both.
        copy.mnuBlock = (mnuBlock == null) ? null : new Vector<MMnu>(mnuBlock);
        return copy;
    }

    public String getMenuCommand() {
        return menuCommand;
    }

    public void setMenuCommand(String s) {
        menuCommand = s;
    }

    public void read(DataInputStream in) throws IOException {
        menuNo = in.readShort();
        menuType = in.readByte();
        menuUse = in.readByte() != 0;
        // Masked to 0..255, so a byte above 127 becomes that char rather than a sign-extended one
        // such as 0xFF80.
        menuShortcut = (char) (in.readByte() & 0xff);
        String label = Wire.readStr(in);
        // An empty label is stored as null, so callers of menuLabel must allow for null.
        menuLabel = label.length() == 0 ? null : label;
        menuCommand = Wire.readStr(in);
        int count = in.readShort();
        // A negative count reads no items; Math.max keeps the Vector capacity legal.
        mnuBlock = new Vector<MMnu>(Math.max(count, 0));
        for (int i = 0; i < count; i++) {
            MMnu item = new MMnu();
            item.read(in);
            mnuBlock.addElement(item);
        }
    }

    public String toString() {
        return "MMenu[no=" + menuNo + ", type=" + menuType + ", use=" + menuUse
            + ", label=" + menuLabel + ", command=" + menuCommand
            + ", items=" + (mnuBlock == null ? 0 : mnuBlock.size()) + "]";
    }
}
