package comm.msg;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One token of a token list: `str` value.
 */
public class MTokenItem {
    private String val = "";

    public String getVal() {
        return val;
    }

    public void read(DataInputStream in) throws IOException {
        // An empty or negative length reads as "", never null.
        val = Wire.readStr(in);
    }
}
