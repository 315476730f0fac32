/*
 * Stand-in for the installer's ZeroGa7: the register of action classes with their designer label and
 * icon.
 */
package unnamed;

import java.util.Hashtable;

public class ZeroGa7 {
    public static final Hashtable<Class, String[]> actions = new Hashtable<>();

    public static void a(Class action, String label, String icon) {
        actions.put(action, new String[] {label, icon});
    }
}
