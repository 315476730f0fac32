package doc;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Hashtable;

/**
 * Loads a simple INI file into keys of the form "section.key". Section and key names are
 * lowercased; values keep their case.
 */
public class INIFile
{

    /**
    Returns the integer value of a key, or the default when missing or not a number.
    */
    public int getPrivateProfileInt( String sectionname, String keyname, int defaultvalue )
    {
        int result = defaultvalue;
        String data = getProfileData( sectionname, keyname );

        if ( data != null )
        {
            try
            {
                result = Integer.parseInt( data );
            }
            catch( NumberFormatException e )
            {
            }
        }

        return result;
    }


	public String getPrivateProfileString( String sectionname, String keyname, String defaultvalue )
	{
		String result = defaultvalue;
		String data = getProfileData( sectionname, keyname );

		if ( data != null )
		{
			result = data;
		}

		return result;
	}


    /**
     * The lookup key is not lowercased here, so callers must pass lowercase names to find an
     * entry.
     */
    private String getProfileData( String sectionname, String keyname )
	{
		return (String)masterList.get( sectionname + "." + keyname );
	}


	public INIFile()
	{
		this( null );
	}


	public INIFile( String fname )
	{
		if ( fname == null)
		{
			return;
		}

		BufferedReader br;

		try
		{
			br = new BufferedReader( new FileReader( fname ) );
		}
		catch ( Exception e )
		{
			//Defaults will be used
			return;
		}

		int semicolon = 0;
		int brace = 0;
		int endbrace = 0;
		int equaloffset = 0;
		String sectionname = null;
		String line = null;

		while(true)
		{
			try
			{
				line = br.readLine();

				if ( line == null)
				{
					//End of file
					br.close();
					return;
				}

				if (line == null || line.length() == 0)
				{
					//An empty line is skipped
					continue;
				}

				// Just in case there's spaces before the [...] section things
				line = line.trim();
				System.err.println( "INIFile() line=" + line );

				semicolon = line.indexOf( ";" );
				brace = line.indexOf( "[" );
				endbrace = line.indexOf( "]" );
				equaloffset = line.indexOf( "=" );

				// A line that starts with ';' after trimming is a comment. Elsewhere, ';' marks
				// the end of the value.
				if ( semicolon == 0 )
				{
					//Comment line
					continue;
				}

				if (semicolon == -1)
				{
					semicolon = line.length();
				}

				// A line is a section header only when ']' comes after '[' and before any ';'.
				if (
					brace >= 0 && endbrace >=0 && endbrace > brace && endbrace < semicolon)
				{
					//New section
					sectionname =
						line.substring( brace + 1, endbrace).trim().toLowerCase();
				}
				else if ( equaloffset > 0 && equaloffset < semicolon)
				{
					// Requires a key of at least one character before '=', and the '=' before any ';'.
					// Keys that appear before any section header are stored under the section name "null".
					masterList.put( sectionname + "."
						+ line.substring( 0, equaloffset).trim().toLowerCase(),
						line.substring( equaloffset + 1, semicolon).trim()
					);
				}
			}
			catch ( Exception e )
			{
				//Any error stops reading
				try
				{
					br.close();
				}
				catch ( Exception ce )
				{
				}
				return;
			}
		}
	}

	private Hashtable masterList = new Hashtable();
}
