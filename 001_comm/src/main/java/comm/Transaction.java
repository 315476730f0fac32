/*
 * Base for the protocol exchanges: each subclass reads or writes its message over the in and out
 * data streams in start. All subclasses share one static CharView for status output.
 */
package comm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import view.CharView;

public abstract class Transaction
{
	public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/Transaction.java,v 1.7.2.1 2001/11/26 15:33:08 builder Exp $";
	
  protected DataInputStream in;
  protected DataOutputStream out;
  protected static CharView view = null; 

  protected void setStreams(DataInputStream inStr, DataOutputStream outStr)
  {
      in = inStr;
      out = outStr;
  }

  /**
   * Wraps the raw streams in new DataInputStream and DataOutputStream objects, unlike the overload
   * above, which keeps the given ones.
   */
  protected void setStreams(InputStream in, OutputStream out)
  {
    this.in = new DataInputStream(in);
    this.out = new DataOutputStream(out);
  }

  protected static void setView(CharView v)
  {
    view = v;
  }

  protected void showMessage(String msg)
  {
    // Without a view the message is dropped.
    if (view != null)
    {
      view.setStatusText(msg);
      view.repaint();
    }
  }

  public abstract void start() throws IOException;
}
