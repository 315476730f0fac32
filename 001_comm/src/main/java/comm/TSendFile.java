/*
 * Receives a file from the remote peer and writes it to a local path that is either named in the
 * stream or chosen in a Save dialog. start reads the announced size and the name, opens the
 * output, acknowledges with a status, then copies length-prefixed chunks until a zero length
 * arrives. It then echoes the final path and a closing status. A Swing timer reads bytesRead and
 * fileSize every 750 ms to show progress. On any failure the timer is stopped, the file is closed
 * and a false status is sent.
 */
package comm;

import comm.msg.MStatus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.Timer;

public class TSendFile extends Transaction
{
	public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TSendFile.java,v 1.4.2.3 2001/11/26 15:33:08 builder Exp $";
	public static final byte type = 'G';
	
	private int fileSize = 0;
	private String dst;
	private int bytesRead = 0;
	private Timer updateTimer;
	private String sizeString;
	private int pctComplete = 0;

  class TSendFileTimer implements ActionListener
  {
  	public void actionPerformed(ActionEvent evt)
  	{
      try
      {
      	pctComplete = (int)((float)bytesRead/(float)fileSize*100);
      	view.setStatusText ("recv: "+dst+", "+pctComplete+"%"+" of "+sizeString+" bytes read", pctComplete);
        view.repaint();
      }
      catch (Exception e) {} 
  	}
  }

  public void start() throws IOException
  {
    int count;
    byte buf[] = new byte[2048];
    
    fileSize = in.readInt();
    if (fileSize > 1000000)
    	sizeString = new String(Integer.toString(fileSize/1000000) + "M");
    else if (fileSize > 1000)
    	sizeString = new String(Integer.toString(fileSize/1000) + "K");
    else
    	sizeString = new String(Integer.toString(fileSize));
    count = in.readInt();
    
    // With count 0 no bytes are read and dst is empty, which triggers the dialog below.
    byte dstBuf[] = new byte[count];
    in.readFully(dstBuf);
    dst = new String(dstBuf);
    
    if (count == 0)
    {
    	// Create a file chooser
	    JFileChooser chooser = new JFileChooser();
	    chooser.rescanCurrentDirectory();
	    int retVal = chooser.showDialog(view,"Save");
	    if (retVal == JFileChooser.APPROVE_OPTION)
			{
    		File newfile = chooser.getSelectedFile();
    		dst = newfile.toString();
			}
    }
        
    FileOutputStream fo = null;
    try
    {
			// If the dialog is not approved, dst stays empty and the open throws, so control
			// passes to the catch and a false status is sent.
			fo = new FileOutputStream(dst);
	    
  	  MStatus stat = new MStatus((byte)3,true);
      stat.write(out);
      
      count = in.readInt();
			view.setStatusText ("recv: "+dst+", 0"+"% of "+sizeString+" bytes read", 0);
			view.repaint();
    	updateTimer = new Timer(750,new TSendFileTimer());
    	updateTimer.start();

      while (count != 0)
      {
        // Each chunk must be at most 2048 bytes, the size of buf.
        in.readFully(buf, 0, count);
        
        bytesRead += count;
        
        fo.write(buf, 0, count);
                
        count = in.readInt();
      }
      
      updateTimer.stop();
              
      view.setStatusText ("recv: "+dst+", 100"+"% of "+sizeString+" bytes read", 100);
      view.repaint();
            
      fo.close();
      
      out.writeInt(dst.length());
      out.writeBytes(dst);
            
  	  stat = new MStatus((byte)3,true);
      stat.write(out);
    }
    catch (Exception e)
    {
      if (updateTimer != null)
        updateTimer.stop();
      if (fo != null)
        fo.close();
  	  MStatus stat = new MStatus((byte)3,false);
      stat.write(out);
    }	
  }
}
