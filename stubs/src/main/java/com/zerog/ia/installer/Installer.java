/*
 * Stand-in for the installer itself, as its actions see it: the installer archive they were bundled
 * into, the record of what was installed, listeners for its events and its end, and its features.
 */
package com.zerog.ia.installer;

import com.zerog.ia.installer.events.EndEvent;
import com.zerog.ia.installer.exceptions.ListenerUnknownException;
import com.zerog.ia.installer.util.InstallInfoManager;

import java.io.File;
import java.io.IOException;
import java.util.EventObject;
import java.util.Vector;
import java.util.function.Consumer;

import unnamed.ZeroGax;
import unnamed.ZeroGis;
import unnamed.ZeroGp;

public class Installer {
    /** The features this installer was built with, one bit each: all of them. */
    public static int features = ~0;

    private final File archive;
    private ZeroGp zip;
    private final InstallInfoManager installInfo = new InstallInfoManager();
    private final Vector<Object> listeners = new Vector<>();

    public Installer(File archive) {
        this.archive = archive;
    }

    public static boolean featureIsEnabled(int feature) {
        return (features & feature) == feature;
    }

    public File getArchive() {
        return archive;
    }

    /** The installer archive, opened on first use. */
    public ZeroGp getZipFile() throws IOException {
        if (zip == null) {
            zip = new ZeroGp(archive.getPath());
        }
        return zip;
    }

    public InstallInfoManager getInstallInfoManager() {
        return installInfo;
    }

    /** Takes end listeners (ZeroGis) and event observers (Consumer of EventObject). */
    public void addListener(Object listener) throws ListenerUnknownException {
        if (!(listener instanceof ZeroGis) && !(listener instanceof Consumer)) {
            throw new ListenerUnknownException("unknown listener " + listener.getClass().getName());
        }
        listeners.add(listener);
    }

    public void processEvent(EventObject e) {
        for (Object l : listeners) {
            if (l instanceof Consumer) {
                ((Consumer<EventObject>) l).accept(e);
            } else if (e instanceof EndEvent) {
                ((ZeroGis) l).a((EndEvent) e);
            }
        }
    }

    /**
     * The end of the install: runs the actions left for the end (phase 2), gives the files the modes
     * asked for, then tells the listeners.
     */
    public void end() {
        AAMgr.j().run(2);
        ZeroGax.k().end();
        processEvent(new EndEvent(this));
    }
}
