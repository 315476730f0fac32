/*
 * Stand-in for the installer's IAStatus: what an action's install ended with (a code: 95 done,
 * 97 failed, 98 done with a warning), what it installed and its messages.
 */
package com.zerog.ia.installer;

import java.util.Vector;

public class IAStatus {
    private final Action action;
    private int code;
    private String destinationName;
    private int reportLevel;
    private final Vector<String> messages = new Vector<>();

    public IAStatus(Action action, int code) {
        this.action = action;
        this.code = code;
    }

    public void setDestinationName(String name) {
        destinationName = name;
    }

    public String getDestinationName() {
        return destinationName;
    }

    /** Adds a message; its code becomes the status code. */
    public void a(String message, int code) {
        messages.add(message);
        this.code = code;
    }

    public int getStatusCode() {
        return code;
    }

    public Vector<String> getMessages() {
        return messages;
    }

    public void setReportLevel(int level) {
        reportLevel = level;
    }

    public String toString() {
        StringBuilder s = new StringBuilder(action.getClass().getSimpleName() + ": status " + code
                + ", report level " + reportLevel + ", destination " + destinationName);
        for (String m : messages) {
            s.append("\n  ").append(m);
        }
        return s.toString();
    }
}
