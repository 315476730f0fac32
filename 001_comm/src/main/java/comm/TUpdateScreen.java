/*
 * Moves one block of screen bytes: with no data set, start reads a block from the stream, and
 * otherwise it writes the given bytes.
 */
package comm;

import comm.msg.MDataBlock;

import java.io.IOException;

public class TUpdateScreen extends Transaction
{
	public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TUpdateScreen.java,v 1.5.2.1 2001/11/26 15:33:08 builder Exp $";
	public static final byte type = 21;

  public TUpdateScreen(byte[] data)
  {
    // this() runs the field initializer that sets data to null before the assignment below, so the
    // passed array is kept.
    this();
    this.data = data;
  }

  public byte[] data = null;
    
  public void start() throws IOException
  {
    if (data == null)
    {
    	MDataBlock block = new MDataBlock();
    	data = block.readBytes(in);
    }
    else
    {
  	MDataBlock block = new MDataBlock(data);
	block.write(out);
    }
  }

  public TUpdateScreen()
  {
  }
}
