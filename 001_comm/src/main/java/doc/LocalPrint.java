package doc;

import java.util.StringTokenizer;

public class LocalPrint
{
	/**
	 * 0 means not yet tried, 1 means loaded, and 2 means failed. The status is set to 2 before the
	 * attempt, so a failed load is never retried.
	 */
	private static int winprintdllStatus = 0;

	/**
	 Load the windows dll if it has not already been loaded

	 @return True if dll is loaded, false if it can't be loaded
	*/
	private static final boolean loadWinprintdll()
	{
		if (winprintdllStatus == 0)
		{
			winprintdllStatus = 2;
			try
			{
                System.err.println("loadLibrary");
				System.loadLibrary("winprintdll");
				winprintdllStatus = 1;
			}
			catch (Exception | UnsatisfiedLinkError e)
			{
			}
		}
		if (winprintdllStatus == 1)
		{
			return true;
		}
		return false;
	}

    /** Starts up a specified program/document for windows shells */
    protected static native boolean shellexec(final String[] args);

	/** Brings up windows printer configuration dialog box */
	public static final boolean showPrintSetupDialog()
	{
		if ( loadWinprintdll() )
		{
			// The native dialog runs on its own thread so the caller is not blocked. A true result
			// means it was started, not that it finished.
			Thread setup = new Thread()
			{
				public void run()
				{
					winprint_setup();
				}
			};
			setup.start();
			return true;
		}
		return false;
	}

    /** Starts up a specified program/document for windows shells */
    public static final boolean startWindowsDocument(String startString)
	{
        System.err.println( "LocalPrint.startWindowsDocument()=["+startString+"]");
		if ( loadWinprintdll() )
		{
			final String[] args = new String[1];
			int idx = 0;

            args[idx++] = startString;

            System.err.println( "LocalPrint.startWindowsDocument().shellexec()=["+args[0]+"]");

			return shellexec(args);
		}
		return false;
	}


	/** Passes the print job off the the native printing dll */
	public static final boolean submitPrintRequest(String submitString)
	{
		if ( loadWinprintdll() )
		{
			// Arguments are split on single spaces, so no argument can contain a space.
			StringTokenizer st = new StringTokenizer( submitString, " " );
			final String[] args = new String[st.countTokens()];
			int idx = 0;

			while (st.hasMoreTokens())
			{
				args[idx++] = st.nextToken();
			}
		
			Thread submit = new Thread()
			{
				public void run()
				{
					winprint( args );
				}
			};
			submit.start();
			return true;
		}
		return false;
	}
	
	protected static native boolean winprint(final String[] args);

	protected static native boolean winprint_setup();

}
