/*
 * Stand-in for the installer's ZeroGms: an action's progress event, a the part done (0 to 1).
 */
package unnamed;

import java.util.EventObject;

public class ZeroGms extends EventObject {
    public float a;

    public ZeroGms(Object action, float a) {
        super(action);
        this.a = a;
    }
}
