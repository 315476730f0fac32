/*
 * Stand-in for the installer's ZeroGie: the event of the start of an action's build (its files
 * going into the installer).
 */
package unnamed;

import java.util.EventObject;

public class ZeroGie extends EventObject {
    public ZeroGie(Object action) {
        super(action);
    }
}
