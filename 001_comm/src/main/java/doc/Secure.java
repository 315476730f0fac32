package doc;

import java.io.File;

/**
 * Access to the local system that a security manager may refuse: a refusal gives a null or false
 * answer instead of an exception.
 */
public class Secure
{
	/**
	 * @param name the system property to read
	 * @return its value, or null when it is not set or reading it is refused
	 */
	public static String getSystemProperty(String name)
	{
		try
		{
			return System.getProperty(name);
		}
		catch (SecurityException e)
		{
			System.err.println("Secure.getSystemProperty(" + name + ") refused: " + e);
			return null;
		}
	}

	/**
	 * Create a directory and any missing parents.
	 * @param path the directory to create
	 * @return true when the directory exists afterwards
	 */
	public static boolean createDirs(String path)
	{
		// new File(null) would throw NullPointerException, so a null path is answered false first.
		if (path == null)
			return false;
		try
		{
			File dir = new File(path);
			// mkdirs answers false for a directory that already exists, so isDirectory is checked
			// first.
			return dir.isDirectory() || dir.mkdirs();
		}
		catch (SecurityException e)
		{
			System.err.println("Secure.createDirs(" + path + ") refused: " + e);
			return false;
		}
	}
}
