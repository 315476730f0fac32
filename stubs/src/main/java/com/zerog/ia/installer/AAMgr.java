/*
 * Stand-in for the installer's AAMgr: holds actions added while installing, to be run at a later
 * phase of the install (2: its end).
 */
package com.zerog.ia.installer;

import java.util.Hashtable;
import java.util.Vector;

public class AAMgr {
    private static final AAMgr instance = new AAMgr();
    private final Hashtable<Integer, Vector<Action>> phases = new Hashtable<>();

    public static AAMgr j() {
        return instance;
    }

    public synchronized void a(Action action, int phase) {
        phases.computeIfAbsent(phase, p -> new Vector<>()).add(action);
    }

    /** Runs and forgets the actions held for a phase. */
    public void run(int phase) {
        Vector<Action> actions;
        synchronized (this) {
            actions = phases.remove(phase);
        }
        for (Action a : actions == null ? new Vector<Action>() : actions) {
            try {
                System.err.println(a.installSelf());
            } catch (Exception e) {
                System.err.println(a.getClass().getSimpleName() + ": " + e);
            }
        }
    }
}
