/*
 * Handles a host request to invoke a method on an object, and the reply to it. While no reply
 * block exists, start() reads an MObjBlock header and as many MArgBlock arguments as the header
 * announces. The getters then expose the handle, the method name and the arguments. setReturnArg
 * or setReturnError creates the reply block, and from then on start() writes the reply instead of
 * reading.
 */
package comm;

import comm.msg.MArgBlock;
import comm.msg.MInvokeReturn;
import comm.msg.MObjBlock;

import java.io.IOException;
import java.util.Vector;

public class TInvokeMethod extends Transaction {
    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TInvokeMethod.java,v 1.2.2.1 2001/11/26 15:33:08 builder Exp $";

    public static final byte type = (byte) 'A';

    private MObjBlock header;
    private Vector argBlocks;
    private MInvokeReturn retBlock;
    private MArgBlock retArg;

    /**
     * Returns 0 before a header has been read, or if the header throws.
     */
    public int getArgCount() {
        try {
            return header.getArgCount();
        } catch (Exception e) {
        }

        return 0;
    }

    public Vector getArgList() {
        return argBlocks;
    }

    /**
     * Returns null for a bad index, before any read, or on any other failure.
     */
    public Object getArgument(int index) {
        try {
            MArgBlock arg = (MArgBlock) argBlocks.elementAt(index);

            return arg.getDataObject();
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * This overloads Object.getClass() and returns the runtime class of the argument's data
     * object, or null on any failure.
     */
    public Class getClass(int index) {
        try {
            MArgBlock arg = (MArgBlock) argBlocks.elementAt(index);

            return arg.getDataObject().getClass();
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Unlike the other getters this one is not guarded, so it throws NullPointerException before a
     * header has been read.
     */
    public int getHandle() {
        return header.getHandle();
    }

    public String getMethodName() {
        try {
            return header.getMethodName();
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Setting the argument also resets the error code to 0; calling setReturnError afterwards
     * replaces that code but keeps the argument.
     */
    public void setReturnArg(Object ret_obj) {
        if (retArg == null)
            retArg = new MArgBlock();

        // use an empty string if we have no object to pass back
        ////////////////////////////////////////////////////////
        if (ret_obj == null)
            ret_obj = new String("");
        retArg.setDataObject(ret_obj);
        setReturnError(0);
    }

    public void setReturnError(int error_code) {
        if (retBlock == null)
            retBlock = new MInvokeReturn();

        retBlock.setError(error_code);
    }

    /**
     * Once a reply has been set, the status block and the return argument are written; after
     * setReturnError alone the return argument is an empty string.
     */
    public void start() throws IOException {

        // read the request unless a reply has been set
        //////////////////////////
        if (retBlock == null) {
            argBlocks = new Vector();
            header = new MObjBlock();
            header.read(in);

            // The loop bound comes from the header just read, so a count of 0 reads no arguments.
            for (int i = 0; i < header.getArgCount(); i++) {
                MArgBlock arg = new MArgBlock();

                arg.read(in);
                argBlocks.addElement(arg);
            }

        } else {
            if (retArg == null) {
                retArg = new MArgBlock();
                retArg.setDataObject("");
            }
            // The status block goes on the wire before the return argument.
            retBlock.write(out);
            retArg.write(out);
        }
    }
}
