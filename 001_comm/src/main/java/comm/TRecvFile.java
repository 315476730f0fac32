/*
 * Sends a local file to the remote peer, taking its path either from the stream or from an Open
 * dialog. start reads the path request, replies with a status and the file size, then streams the
 * file as length-prefixed chunks ended by a zero length. It then echoes the path and a final
 * status. A Swing timer shares bytesRead and fileSize with the send loop and redraws the
 * percentage in the status line every 750 ms. A failure after the path is read is reported to the
 * peer with a false status instead of being thrown.
 */
package comm;

import comm.msg.MStatus;

import doc.Document;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.Timer;

public class TRecvFile extends Transaction
{
	public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TRecvFile.java,v 1.4.2.5 2001/11/26 15:33:08 builder Exp $";
	public static final byte type = 'I';
	
	private int fileSize = 0;
	private String src;
  protected int bytesRead = 0;
	private Timer updateTimer;
	private String sizeString;
	private int pctComplete = 0;

  class TRecvFileTimer implements ActionListener
  {
  	public void actionPerformed(ActionEvent evt)
  	{
      try
      {
      	// Float division keeps the fraction before scaling, so 3000 of 12000 bytes gives 0.25*100
      	// = 25. Exceptions from the view are swallowed, so a redraw problem never stops the timer.
      	pctComplete = (int)((float)bytesRead/(float)fileSize*100);
      	view.setStatusText ("send: "+src+", "+pctComplete+"%"+" of "+sizeString+" bytes sent", pctComplete);
        view.repaint();
      }
      catch (Exception e) {}
  	}
  }

  public void start() throws IOException
  {
    int count;
    byte buf[] = new byte[2048];
    
    // A zero length means the peer named no file, so the user picks one; otherwise the next count
    // bytes are the path.
    count = in.readInt();
    if (count == 0)
    {
    	JFileChooser chooser = new JFileChooser();
      chooser.rescanCurrentDirectory();
      // The document lock is lifted only while the modal dialog is up and is restored right after
      // it closes.
      Document.locked = false;
      int retVal = chooser.showDialog(view,"Open");
      Document.locked = true;
      if (retVal == JFileChooser.APPROVE_OPTION)
			{
    		File newfile = chooser.getSelectedFile();
    		src = newfile.toString();
			}
    }
    else
    {
    	byte srcBuf[] = new byte[count];
      in.readFully(srcBuf);
      src = new String(srcBuf);
    }
    
    FileInputStream fi = null;
    try
    {
			File srcFile = new File(src);
			fileSize = new Long(srcFile.length()).intValue();
			// Builds the size label for the status line: 2500000 gives 2M, 45000 gives 45K, and
			// 800 stays 800.
			if (fileSize > 1000000)
				sizeString = new String(Integer.toString(fileSize/1000000) + "M");
			else if (fileSize > 1000)
				sizeString = new String(Integer.toString(fileSize/1000) + "K");
			else
				sizeString = new String(Integer.toString(fileSize));

			fi = new FileInputStream(src);
  	  MStatus stat = new MStatus((byte)3,true);
      stat.write(out);
      out.writeInt(fileSize);
			view.setStatusText ("send: "+src+", 0"+"% of "+sizeString+" bytes sent", 0);
			view.repaint();
      count = fi.read(buf);
    	updateTimer = new Timer(750,new TRecvFileTimer());
    	updateTimer.start();

      while (count > 0)
      {
        out.writeInt(count);
        out.write(buf, 0, count);
        
        bytesRead += count;
        
        count = fi.read(buf);
      }
      // The zero length tells the peer that no more chunks follow.
      out.writeInt(0);
      
      updateTimer.stop();
      
      view.setStatusText ("send: "+src+", 100"+"% of "+sizeString+" bytes sent", 100);
      view.repaint();            
      fi.close();
      
      out.writeInt(src.length());
      out.writeBytes(src);
            
  	  stat = new MStatus((byte)3,true);
      stat.write(out);
    }
    catch (Exception e)
    {
      if (updateTimer != null)
        updateTimer.stop();
      if (fi != null)
        fi.close();
  	  MStatus stat = new MStatus((byte)3,false);
      stat.write(out);
    }	
  }
}
