/*
 * Carries one command byte in either direction. If built with a length and a command, start()
 * writes that MFunction to the host. If built empty, start() reads an MFunction from the host and
 * copies its command byte into the public command field.
 */
package comm;

import comm.msg.MFunction;

import java.io.IOException;

public class TCommand extends Transaction {
    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TCommand.java,v 1.5.2.1 2001/11/26 15:33:08 builder Exp $";

    public static final byte type = (byte) 4;
    public byte command;
    private MFunction function;

    // construct a TCommand to read from or return to the host
    ///////////////////////////////////////////////////////////////
    public TCommand() {
    }

    public TCommand(int length, byte command) {
        this();
        function = new MFunction(length, command);
    }

    public void start() throws IOException {

        if (function == null) {
            function = new MFunction();
            function.read(in);
            command = function.command;
        } else {
            function.write(out);
        }
    }
}
