/*
 * Stand-in for the installer's RenameFileAction: renames one file when it is run.
 */
package com.zerog.ia.installer.actions;

import com.zerog.ia.installer.Action;
import com.zerog.ia.installer.IAStatus;

import java.io.File;

public class RenameFileAction extends Action {
    private String from;
    private String to;

    public void a(String from, String to) {
        this.from = from;
        this.to = to;
    }

    public IAStatus installSelf() {
        IAStatus status = new IAStatus(this, 95);
        status.setDestinationName(to);
        if (!new File(from).renameTo(new File(to))) {
            status.a("Could not rename " + from + " to " + to, 97);
        }
        return status;
    }
}
