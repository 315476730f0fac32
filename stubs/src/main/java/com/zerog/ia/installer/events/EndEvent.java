/*
 * Stand-in for the installer's EndEvent: the installer has come to its end.
 */
package com.zerog.ia.installer.events;

import java.util.EventObject;

public class EndEvent extends EventObject {
    public EndEvent(Object installer) {
        super(installer);
    }
}
