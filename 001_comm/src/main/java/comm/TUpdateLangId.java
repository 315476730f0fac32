/*
 * Holds a three-byte language id and the upper- and lower-case letters used for yes and no, either
 * built locally or read from the stream.
 */
package comm;

import java.io.IOException;

public class TUpdateLangId extends Transaction
{
	public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TUpdateLangId.java,v 1.2.2.1 2001/11/26 15:33:08 builder Exp $";
	public static final byte type = 'J';
	
  public byte langId[] = new byte[3];
  public byte lcsYes;
  public byte lcsNo;
  public byte ucsYes;
  public byte ucsNo;

  public TUpdateLangId(String id, char uYes, char lYes, char uNo, char lNo)
  {
  	// id must have at most three bytes or the copy throws; a shorter id leaves the remaining bytes
  	// zero.
  	System.arraycopy(id.getBytes(), 0, langId, 0, id.length());
    lcsYes = (byte)lYes;
    lcsNo = (byte)lNo;
    ucsYes = (byte)uYes;
    ucsNo = (byte)uNo;
  }    
    
  public void start() throws IOException
  {
  	// The stream order is lower yes, lower no, upper yes, upper no, which differs from the
  	// constructor's argument order.
  	in.readFully(langId);
    lcsYes = in.readByte();
    lcsNo = in.readByte();
    ucsYes = in.readByte();
    ucsNo = in.readByte();
  }

	public String toString()
  {
    return "L"+"langID="+new String(langId)+", yes="+((char)ucsYes)+","+((char)lcsYes)+", No="+((char)ucsNo)+","+((char)lcsNo);
  }

  public TUpdateLangId()
  {
  }
}
