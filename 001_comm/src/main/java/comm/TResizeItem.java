/*
 * Sends one item resize request carrying the old and new row and column positions and the new
 * size. A transaction made with the no-argument constructor has no request, and start then writes
 * nothing.
 */
package comm;

import comm.msg.MResizeItem;

import java.io.IOException;

public class TResizeItem extends Transaction
{
	public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TResizeItem.java,v 1.2.2.1 2001/11/26 15:33:08 builder Exp $";
	public static final byte type = 'M';

  public boolean success = true;
	private MResizeItem resizeItem;
  
	public TResizeItem(int oldRow, int oldCol, int newRow, int newCol, int newRows, int newCols)
  {
  	this();
  	resizeItem = new MResizeItem(oldRow, oldCol, newRow, newCol, newRows, newCols);
  }
    
  public void start() throws IOException
  {
  	if (resizeItem != null)
  		resizeItem.write(out);
  }

  public TResizeItem()
  {
  }
}
