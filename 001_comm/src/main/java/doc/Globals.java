package doc;

/**
The collection of globals available within the <b>Document</b>.  This is
basically just a device to allow the application to reference the same
class object (well, the public members thereof - paths, etc.).
*/
public class Globals
{
	/**
	   The default cache directory name
	*/
	public String cachePath = "";
	public String resourceCachePath = "";
	public String tokenCachePath = "";

/**
   Is the character an ISO control character.
   @param c character to test.
   @return true if the char is an ISO control character
*/
    public static boolean isISOControl(char c)
    {
        if (Character.isISOControl( c ))
        {
            return true;
        }

        // '!' through '(' are also reported as control characters, so they print as "~" in byte
        // dumps. A plain space is not reported.
        if (c > ' ' && c <= '(')
        {
            return true;
        }

        return false;
    }

}
