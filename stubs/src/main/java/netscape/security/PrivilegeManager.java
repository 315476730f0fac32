/*
 * Stand-in for the browser's netscape.security.PrivilegeManager, which no registry serves. A browser
 * of that family asked the user before an applet could open sockets; outside such a browser there is
 * nothing to ask, so every privilege is already held and the call returns at once.
 */
package netscape.security;

public class PrivilegeManager {
    /**
     * Never throws here; the browser's class throws ForbiddenTargetException when the user refuses
     * the privilege.
     */
    public static void enablePrivilege(String target) {
    }
}
