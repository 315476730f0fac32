package debug;

import doc.Globals;

/**
   Control to enable debug output for appx.
*/
public abstract class AppxDebug
{
    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/debug/AppxDebug.java,v 1.12.2.4 2001/11/26 15:33:09 devuser Exp $";

    /**
       Debug logging allowed.
    */
    public static final boolean debugEnabled = false;

    /**
       Byte logging allowed.
    */
    public static final boolean debugBytes = false;

    /**
       Is byte counting enabled.
    */
    public static boolean debugCountBytes = false;
    
    /**
       Should system logging be enabled.
    */
    public static boolean debugCaptureSystem = true;

    /**
       Trace class creation.
    */
    public static final int T_CLASS_CREATION = 0x0000001;

    /**
       Trace server request.
    */
    public static final int SERVER_REQUEST   = 0x0000002;

    /**
       Trace fire object events.
    */
    public static final int FIRE_OBJECT_EVENT= 0x0000004;

    /**
       Trace token scanning of list.
    */
    public static final int TOKEN_SCAN_LIST  = 0x0000008;

    /**
       Trace getting of a file list.
    */
    public static final int GET_FILE_LIST    = 0x0000010;

    /**
       Trace getting of a field list.
    */
    public static final int GET_FIELD_LIST   = 0x0000020;

    /**
       Bits sent log.
    */
    public static final int BITS_SEND        = 0x0000040;

    /**
       Bits received log.
    */
    public static final int BITS_RECV        = 0x0000080;

    /**
       Trace the raw key events fired into Appx
    */
    public static final int KEYBOARD_EVENTS  = 0x0000100;

    /**
       Trace the top box title changes
    */
    public static final int TOPBOX_TITLE     = 0x0000200;
    
    /**
       Trace logging to the console
    */
    public static final int CONSOLE_LOGGING  = 0x0000400;
    

    /**
       Mask of the trace types that are enabled.
    */
    public static int debugMask = 0;

    /**
     * Dump state: bytes holds up to 16 pending bytes, bytePtr counts them, and offset is the
     * address printed on the next line.
     */
    private static int totalBytes = 0;
    public  static int bytesWritten = 0;
    public  static int bytesRead = 0;
    public  static int totalBytesWritten = 0;
    public  static int totalBytesRead = 0;
    private static int bytePtr = 0;
    private static int offset = 0;
    private static boolean reading = false;
    private static boolean writing = false;
    private static byte[] bytes = new byte[16];

    /**
     * Ends a read or write run. It prints any partial line, then the run's byte total, and resets
     * offset to 0 so the next run's dump starts again at address 00000000.
     */
    private static void flushBytes()
    {
        if (bytePtr > 0)
        {
            printLine();
        }
            
        println("[[ bytes logged = " + totalBytes + " ]]");
        totalBytes = 0;
        offset = 0;
    }

    /**
       Trace method called.
       @param type debug type.
       @param text text to log.
    */
    public static void log(int type, String text)
    {
        // Any text log first closes an open byte run, so hex dump lines are never mixed with text
        // lines.
        if ( reading || writing )
        {
            flushBytes();
        }
        
        reading = false;
        writing = false;
        
        // Every bit of type must be set in debugMask. For example, type 0x3 needs both
        // T_CLASS_CREATION and SERVER_REQUEST enabled, and a type of 0 always passes.
        if ( (type & debugMask ) == type)
        {
            println( Thread.currentThread() + ": " + text);
        }
    }

    /**
       Trace reading one byte of data.
       @param b byte to trace.
    */
    public static void logInByte(byte b)
    {
        // Switching from writing to reading closes the write run, so each dump block holds one
        // direction only and starts with its own banner.
        if ( writing )
        {
            flushBytes();
            writing = false;
        }
        
        if (!reading)
        {
            println("***** Reading Bytes <<<<<");
            reading = true;
        }
        
        printByte( b );
        bytesRead++;
        totalBytesRead++;
    }

    /**
       Trace reading bytes of data.
       @param b bytes to trace.
       @param off offset into bytes to start.
       @param len length of bytes to trace.
    */
    public static void logInBytes(byte[] b, int off, int len)
    {
        for ( int i=0;i<len;i++ )
        {
            logInByte( b[off + i] );
        }
    }

    /**
       Trace reading bytes of data.
       @param b bytes to trace.
    */
    public static void logInBytes( byte[] b )
    {
        logInBytes( b, 0, b.length );
    }

    /**
       Trace reading int of data.
       @param b int to trace.
    */
    public static void logInInt( int b )
    {
        // Same run switching as logInByte: an int counts as four read bytes in the current read
        // run.
        if ( writing )
        {
            flushBytes();
            writing = false;
        }
        
        if (!reading)
        {
            println("***** Reading Bytes <<<<<");
            reading = true;
        }
        
        printInt( b );
        bytesRead += 4;
        totalBytesRead += 4;
    }

    /**
       Trace writing one byte of data.
       @param b byte to trace.
    */
    public static void logOutByte( byte b )
    {
        // Switching from reading to writing closes the read run before the write banner is
        // printed.
        if ( reading )
        {
            flushBytes();
            reading = false;
        }
        
        if (!writing)
        {
            println("***** Writing Bytes >>>>>");
            writing = true;
        }
        
        printByte( b );
        bytesWritten++;
        totalBytesWritten++;
    }

    /**
       Trace writing bytes of data.
       @param b bytes to trace.
       @param off offset into bytes to start.
       @param len length of bytes to trace.
    */
    public static void logOutBytes( byte[] b, int off, int len )
    {
        for ( int i=0;i<len;i++ )
        {
            logOutByte( b[off + i] );
        }
    }

    /**
       Trace writing bytes of data.
       @param b bytes to trace.
    */
    public static void logOutBytes( byte[] b )
    {
        logOutBytes( b, 0, b.length );
    }

    /**
       Trace writing int of data.
       @param b int to trace.
    */
    public static void logOutInt( int b )
    {
        // Same run switching as logOutByte: an int counts as four written bytes.
        if ( reading )
        {
            flushBytes();
            reading = false;
        }
        
        if (!writing)
        {
            println("***** Writing Bytes >>>>>");
            writing = true;
        }

        printInt( b );
        bytesWritten += 4;
        totalBytesWritten += 4;
    }

    /**
     * Bytes are buffered only while debugBytes is set, but the read and write counters in the
     * callers advance either way. The 16th buffered byte prints its line at once.
     */
    private static void printByte( byte b )
    {
        if (debugBytes)
        {
            totalBytes ++;
            
            bytes[bytePtr++] = b;
            if ( bytePtr >= 16)
            {
                printLine();
            }
        }
    }

    private static void printInt( int b )
    {
        // High byte first, so 0x01020304 is dumped as 01 02 03 04.
        printByte( (byte)(b >> 24) );
        printByte( (byte)(b >> 16) );
        printByte( (byte)(b >>  8) );
        printByte( (byte)(b) );
    }

    private static void printLine()
    {
        // Zero-padded to 8 hex digits, so an offset of 32 prints as "00000020".
        String offsetString = Integer.toHexString( offset );
        while ( offsetString.length() < 8 )
        {
            offsetString = "0" + offsetString;
        }
        
        print( offsetString + ": " );
        for (int i=0;i<16;i++)
        {
            String str = "..";
            if (i < bytePtr)
            {
                // toHexString of a negative byte is sign-extended, so 0x80 gives "ffffff80" and
                // only the last two characters are kept. Values under 16 get a leading zero, so
                // 0x0a prints as "0a".
                str = Integer.toHexString( bytes[i] );
                if (str.length() < 2)
                {
                    str = "0" + str;
                }
                if (str.length() > 2)
                {
                    str = str.substring(str.length()-2);
                }
            }
            print( str + " " );
        }
        print("|");
        // Character column. Characters that Globals.isISOControl reports, and unused slots on a
        // short last line, print as "~".
        for (int i=0;i<16;i++)
        {
            if (i < bytePtr)
            {
                char c = (char)bytes[i];
                if (Globals.isISOControl( c ))
                {
                    print("~");
                }
                else
                {
                    print( new String( bytes, i, 1 ) );
                }
            }
            else
            {
                print( "~" );
            }
        }
        println( "|" );

        // Offset always advances by a full 16, even after a partial line. flushBytes resets it at
        // the end of each run.
        bytePtr = 0;
        offset += 16;
    }

    private static void print(String str)
    {
        System.err.print( str );
    }

    private static void println(String str)
    {
        System.err.println( str );
    }



/**
   Start the system log capture into the file "appxlog.txt".
*/
    public static void startSystemLog()
    {
        // A failure to start capture is ignored, and output stays on the console.
        if ( debugCaptureSystem )
        {
            try
            {
                SaveOutput.start( "appxlog.txt" );
            }
            catch ( Exception e )
            {
            }
        }
    }

    /**
       Stop capture of the system logs.
    */
    public static void stopSystemLog()
    {
        if ( debugCaptureSystem )
        {
            SaveOutput.stop();
        }
    }

}
