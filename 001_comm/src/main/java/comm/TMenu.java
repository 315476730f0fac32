/*
 * Wraps one menu received from the host. start() reads an MMenu only when none is set, so a copy
 * made by duplicate() can be started without consuming input. Apart from getMenuItems and
 * toString, the accessors read the menu directly and throw NullPointerException before one exists.
 */
package comm;

import comm.msg.MMenu;
import comm.msg.MMnu;

import java.io.IOException;
import java.util.Enumeration;

public class TMenu extends Transaction {
    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TMenu.java,v 1.6.2.4 2001/11/26 15:33:08 builder Exp $";

    public static final byte type = (byte) 'Q';
    public MMenu menu;
    public MMnu tmenuMnu;

    /**
     * Copies the menu through MMenu.duplicate, but both instances share the same tmenuMnu object.
     */
    public TMenu duplicate() {
        TMenu newMenu = new TMenu();
        newMenu.menu = menu.duplicate();
        newMenu.tmenuMnu = tmenuMnu;
        return newMenu;
    }

    /**
     * Without a host label, the menu number picks a default name: 0 gives Process, 1 Application,
     * 2 System, and any other number null. A host label is returned trimmed.
     */
    public String getLabel() {
        if (menu.menuLabel == null) {
            switch (menu.menuNo) {
            case 0:
                return "Process";
            case 1:
                return "Application";
            case 2:
                return "System";
            default:
                return null;
            }
        } else {
            return menu.menuLabel.trim();
        }
    }

    public String getMenuCommand() {
        return menu.getMenuCommand();
    }

    public Enumeration getMenuItems() {
        // Returns null, not an empty enumeration, when there is no menu or no item block.
        if (menu == null || menu.mnuBlock == null) return null;

        return menu.mnuBlock.elements();
    }

    public int getMenuNo() {
        return menu.menuNo;
    }

    public int getMenuType() {
        return menu.menuType;
    }

    public boolean getMenuUse() {
        return menu.menuUse;
    }

    public char getShortcut() {
        return menu.menuShortcut;
    }

    public void setMenuCommand(String s) {
        menu.setMenuCommand(s);
    }

    public void start() throws IOException {

        if (menu == null) {
            menu = new MMenu();
            menu.read(in);
        }
    }

    public String toString() {
        if (menu == null) {
            return super.toString();
        }

        return menu.toString();
    }
}
