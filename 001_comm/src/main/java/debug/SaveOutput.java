package debug;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
   Copies everything written to System.out and System.err into a log file,
   while still printing it on the console.
*/
public class SaveOutput extends PrintStream
{
    /** The log file shared by both copies; null while no capture runs. */
    private static FileOutputStream logfile;
    private static PrintStream oldStdout;
    private static PrintStream oldStderr;
    /** Guards the log file; never held while a console stream is locked by this class. */
    private static final Object lock = new Object();

    SaveOutput(PrintStream ps)
    {
        // Everything goes to the given console stream; this class only adds the copy to the file.
        super(ps);
    }

    /**
       Start copying System.out and System.err into the named file. The file is
       truncated. A capture already running is stopped first.
       @param f name of the log file.
       @throws IOException when the file cannot be opened; output then stays as it was.
    */
    public static void start(String f) throws IOException
    {
        // Stopping first restores the real console streams, so the new copies never wrap an older
        // SaveOutput.
        stop();
        // The file is opened before the streams are swapped, so a failure leaves the console as
        // stop() left it.
        FileOutputStream file = new FileOutputStream(f);
        synchronized (lock)
        {
            logfile = file;
            oldStdout = System.out;
            oldStderr = System.err;
            System.setOut(new SaveOutput(oldStdout));
            System.setErr(new SaveOutput(oldStderr));
        }
    }

    /**
       Restore the original System.out and System.err and close the log file.
    */
    public static void stop()
    {
        // Flushed before taking lock. A print holds the stream's own lock while copy takes lock,
        // so taking them in the reverse order here could deadlock.
        System.out.flush();
        System.err.flush();
        synchronized (lock)
        {
            if (logfile == null)
                return;
            System.setOut(oldStdout);
            System.setErr(oldStderr);
            try
            {
                logfile.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            logfile = null;
        }
    }

    /** Write one byte to the console stream and to the log file. */
    public void write(int b)
    {
        // The console gets the byte first; the log copy happens afterwards, outside the stream's
        // write.
        super.write(b);
        copy(new byte[] { (byte)b }, 0, 1);
    }

    /** Write a run of bytes to the console stream and to the log file. */
    public void write(byte buf[], int off, int len)
    {
        super.write(buf, off, len);
        copy(buf, off, len);
    }

    private static void copy(byte buf[], int off, int len)
    {
        synchronized (lock)
        {
            // Writes that arrive after stop(), through a stream reference kept elsewhere, reach
            // the console only.
            if (logfile == null)
                return;
            try
            {
                logfile.write(buf, off, len);
            }
            catch (IOException e)
            {
                // The console copy has been written already; the log only misses this part.
            }
        }
    }
}
