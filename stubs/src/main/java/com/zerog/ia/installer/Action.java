/*
 * Stand-in for the installer's Action: an install step that belongs to an installer, hands its
 * events to that installer, and installs itself when the installer runs it.
 */
package com.zerog.ia.installer;

import java.util.EventObject;

public abstract class Action extends InstallPiece {
    /** The installer feature that actions of this kind need (see Installer.featureIsEnabled). */
    public static final int b = 1;

    private Installer installer;

    public Installer getInstaller() {
        return installer;
    }

    public void setInstaller(Installer installer) {
        this.installer = installer;
    }

    /** Hands an event of this action (build start/end, progress) to its installer. */
    public void processEvent(EventObject e) {
        if (installer != null) {
            installer.processEvent(e);
        }
    }

    public abstract IAStatus installSelf() throws Exception;
}
