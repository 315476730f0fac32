/*
 * Stand-in for the installer's ZeroGig: the event of the end of an action's build.
 */
package unnamed;

import java.util.EventObject;

public class ZeroGig extends EventObject {
    public ZeroGig(Object action) {
        super(action);
    }
}
