/*
 * Sends an initial window size, with its minimum and maximum, to the host. start() writes six
 * ints, height before width, for size, minimum and maximum in that order.
 */
package comm;

import java.awt.Dimension;
import java.io.IOException;

public class TAttach extends Transaction {
    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TAttach.java,v 1.5.2.1 2001/11/26 15:33:08 builder Exp $";

    public static final byte type = (byte) 17;

    private Dimension size;
    private Dimension minSize;
    private Dimension maxSize;

    // specify the initial applicatin execution window size
    ///////////////////////////////////////////////////////
    public TAttach(Dimension size, Dimension minSize, Dimension maxSize) {
        this.size = size;
        this.minSize = minSize;
        this.maxSize = maxSize;
    }

    public TAttach() {
    }

    /**
     * With a single size, the minimum and the maximum are the same object, so all three written
     * pairs are equal.
     */
    public TAttach(Dimension size) {
        this.size = size;
        this.minSize = this.size;
        this.maxSize = this.size;
    }

    public void start() throws IOException {

        // default WxH
        if (size == null) size = new Dimension(24, 80);
        if (minSize == null) minSize = new Dimension(24, 80);
        if (maxSize == null) maxSize = new Dimension(24, 80);

        // Height goes first, so the default Dimension(24, 80), which has width 24 and height 80,
        // is written as 80 then 24.
        out.writeInt(size.height);
        out.writeInt(size.width);
        out.writeInt(minSize.height);
        out.writeInt(minSize.width);
        out.writeInt(maxSize.height);
        out.writeInt(maxSize.width);
    }
}
