/*
 * Carries a display message in either direction. With no MDisplay set, start reads one from the
 * stream using the box-widget flag and button given at construction. With a display set, start
 * writes it, followed by a one-byte result.
 */
package comm;

import comm.msg.MButton;
import comm.msg.MDisplay;

import java.io.IOException;

public class TShow extends Transaction
{
	public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TShow.java,v 1.8.2.1 2001/11/26 15:33:08 builder Exp $";
	public static final byte type = 0x0c;

	/**
	 * These are bit flags for the result byte; start only ever sends M_CHECK or zero.
	 */
	public static final byte M_CHECK   = 0x01;
	public static final byte M_SHOW    = 0x02;
	public static final byte M_ALARM   = 0x04;
	public static final byte M_WAIT    = 0x08;
	public static final byte M_PAINT   = 0x10;
	public static final byte M_COMPARE = 0x20;
	public static final byte M_SAVE    = 0x40;

	public MButton button;
	public MDisplay display; 
  public boolean success = true;
  
  private boolean readBoxWidgets = false;

  public TShow (MDisplay display, boolean success)
  {
  	this(false,null);
  	this.display = display;
    this.success = success;
  }

	public void start() throws IOException
	{
		if (display == null)
		{
	  		display = new MDisplay(readBoxWidgets, button);
	  		display.read(in);
		}
		else
		{
	  		display.write(out);
	  		out.writeByte(success?M_CHECK:(byte)0);
		}
	}
		
  public TShow (boolean boxWidgets, MButton btn)
  {
  	super();
    readBoxWidgets = boxWidgets;
    button = btn;
  }
}
