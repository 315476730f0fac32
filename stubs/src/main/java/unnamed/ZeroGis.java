/*
 * Stand-in for the installer's ZeroGis: a listener told when the installer ends.
 */
package unnamed;

import com.zerog.ia.installer.events.EndEvent;

import java.util.EventListener;

public interface ZeroGis extends EventListener {
    void a(EndEvent e);
}
