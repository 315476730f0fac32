package comm.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A token list. Request: `short` group, `int` start, `int` max. Reply: `short` group, `int`
 * count, count MTokenItem.
 */
public class MToken {
    private short group;
    private int start;
    private int max;
    private Vector<MTokenItem> tokenBlock = new Vector<MTokenItem>();

    public MToken() {
    }

    /** A request for max tokens of a group from start on. */
    public MToken(short group, int start, int max) {
        this.group = group;
        this.start = start;
        this.max = max;
    }

    /** The MTokenItems of a reply. */
    public Vector<MTokenItem> getTokenBlock() {
        return tokenBlock;
    }

    public int getTokenCount() {
        return tokenBlock.size();
    }

    public void read(DataInputStream in) throws IOException {
        group = in.readShort();
        int count = in.readInt();
        // A negative count reads no items; Math.max keeps the Vector capacity legal.
        tokenBlock = new Vector<MTokenItem>(Math.max(count, 0));
        for (int i = 0; i < count; i++) {
            MTokenItem item = new MTokenItem();
            item.read(in);
            tokenBlock.addElement(item);
        }
    }

    public void write(DataOutputStream out) throws IOException {
        // A request carries group, start and max. The reply has a different layout (group, count,
        // items), which only read handles.
        out.writeShort(group);
        out.writeInt(start);
        out.writeInt(max);
    }
}
