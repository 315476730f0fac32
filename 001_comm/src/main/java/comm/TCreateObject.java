/*
 * Handles a host request to create an object, and the reply to it. While no reply block exists,
 * start() reads an MObjBlock header, then exactly as many MArgBlock arguments as the header
 * announces, and the getters expose the class name and arguments. Once setReturnError or
 * setReturnHandle has created the reply block, start() writes that block instead, so reading and
 * replying are separate start() calls.
 */
package comm;

import comm.msg.MArgBlock;
import comm.msg.MCreateReturn;
import comm.msg.MObjBlock;

import java.io.IOException;
import java.util.Vector;

public class TCreateObject extends Transaction {
    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TCreateObject.java,v 1.2.2.1 2001/11/26 15:33:08 builder Exp $";

    public static final byte type = (byte) '@';

    private MObjBlock header;
    private Vector argBlocks;
    private MCreateReturn retBlock;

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
     * Returns null for an index out of range, before any read, or on any other failure, so callers
     * cannot tell these cases apart.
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

    public String getClassName() {
        try {
            return header.getClassName();
        } catch (Exception e) {
        }

        return null;
    }

    // Explicitly construct via our constructor for this type of
    // transaction 
    //////////////////////////////////////////////////////////////
    public TCreateObject(int handle) {
        this();
        header = new MObjBlock(handle);
    }

    public TCreateObject() {
    }

    /**
     * Each setter creates the reply block on first use, so either setter alone is enough to switch
     * start() to writing.
     */
    public void setReturnError(int error_code) {
        if (retBlock == null)
            retBlock = new MCreateReturn();

        retBlock.setError(error_code);
    }

    public void setReturnHandle(int return_handle) {
        if (retBlock == null)
            retBlock = new MCreateReturn();

        retBlock.setHandle(return_handle);
    }

    public void start() throws IOException {

        // read the request unless a reply has been set
        //////////////////////////
        if (retBlock == null) {
            argBlocks = new Vector();
            header = new MObjBlock();
            header.read(in);

            // The loop bound is taken from the header just read, so a count of 0 reads no argument
            // blocks.
            for (int i = 0; i < header.getArgCount(); i++) {
                MArgBlock arg = new MArgBlock();

                arg.read(in);
                argBlocks.addElement(arg);
            }
        } else {
            retBlock.write(out);
        }
    }
}
