package comm.msg;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The text of a long data field: `short` row, `short` col (1-based), `int` len, bytes.
 */
public class MLongData {
    private int row;
    private int col;
    private byte[] data;

    public MLongData(int row, int col, byte[] value) {
        this.row = row;
        this.col = col;
        // A null value becomes an empty array, so write sends length 0 rather than failing.
        this.data = (value == null) ? new byte[0] : value;
    }

    public MLongData(int row, int col, String value) {
        // getBytes uses the platform default charset, so the byte length can differ from the
        // string length.
        this(row, col, (value == null) ? null : value.getBytes());
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeShort(row);
        out.writeShort(col);
        out.writeInt(data.length);
        out.write(data);
    }
}
