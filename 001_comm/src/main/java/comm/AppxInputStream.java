/*
 * Wraps another InputStream and forwards every overridden call to it unchanged, so reads, marks
 * and skips act directly on the wrapped stream.
 */
package comm;

import java.io.IOException;
import java.io.InputStream;

public class AppxInputStream extends InputStream
{
	/**
	 * Set once by the constructor; if it is null, every method throws NullPointerException.
	 */
	private InputStream stream;
	/**
	 * Identification string; no method in this class reads it.
	 */
	final static public String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/AppxInputStream.java,v 1.1.2.1 2001/11/26 15:33:08 devuser Exp $";

	public AppxInputStream ( InputStream in )
	{
		this.stream = in;
	}
	public int available()
		 throws IOException
	{
		return this.stream.available();
	}
	public void close()
		 throws IOException
	{
		this.stream.close();
	}
	/**
	 * Synchronization locks this wrapper, not the wrapped stream.
	 */
	public synchronized void mark(int readlimit)
	{
		this.stream.mark( readlimit );
	}
	public boolean markSupported()
	{
		return this.stream.markSupported();
	}
	public int read(byte[] b)
		 throws IOException
	{
		return this.stream.read( b );
	}
	public int read(byte[] b, int off, int len)
		 throws IOException
	{
		return this.stream.read( b, off, len );
	}
	public int read()
		 throws IOException
	{
		return this.stream.read();
	}
	public synchronized void reset()
		 throws IOException
	{
		this.stream.reset();
	}
	public long skip(long n)
		 throws IOException
	{
		return this.stream.skip( n );
	}
}
