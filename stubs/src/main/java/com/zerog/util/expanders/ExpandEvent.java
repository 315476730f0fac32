/*
 * Stand-in for the installer's ExpandEvent: an expander's progress, a the bytes written so far.
 */
package com.zerog.util.expanders;

import java.util.EventObject;

public class ExpandEvent extends EventObject {
    public long a;

    public ExpandEvent(Object expander, long a) {
        super(expander);
        this.a = a;
    }
}
