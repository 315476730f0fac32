/*
 * Reads a block of attribute values into data. When the protocol version is above 2 the values
 * arrive as ints; otherwise they arrive as shorts that are widened to ints.
 */
package comm;

import comm.msg.MDataBlock;

import java.io.IOException;

public class TUpdateAttribute extends Transaction
{
  public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TUpdateAttribute.java,v 1.6.2.1 2001/11/26 15:33:08 builder Exp $";
  public static final byte type = 22;
  public int data[];
    
  public TUpdateAttribute()
  {
  }
    
  public void start() throws IOException
  {
  	MDataBlock block = new MDataBlock();
		if ( IOHandler.vers > 2 )
  			data = block.readInts(in);
		else
  			data = block.readShortsToInts(in);
  }
}
