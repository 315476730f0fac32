/*
 * Reads one block of extended attribute values into data, always as ints regardless of protocol
 * version.
 */
package comm;

import comm.msg.MDataBlock;

import java.io.IOException;

public class TUpdateExtendedAttribute extends Transaction
{
  public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TUpdateExtendedAttribute.java,v 1.4.2.1 2001/11/26 15:33:08 builder Exp $";
  public static final byte type = 27;
  public int data[];
    
  public void start() throws IOException
  {
  	MDataBlock block = new MDataBlock();
  	data = block.readInts(in);
  }
}
