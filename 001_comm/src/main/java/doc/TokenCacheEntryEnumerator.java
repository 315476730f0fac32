/*
 * Yields a TokenCacheEntry's elements from position zero upward, checking the entry's current
 * element count on each call instead of fixing it when created.
 */
package doc;

import java.util.Enumeration;
import java.util.NoSuchElementException;

final class TokenCacheEntryEnumerator implements Enumeration
{
	TokenCacheEntry token;
	int count;


	public boolean hasMoreElements()
	{
		if ( count < token.getElementCount() )
		{
			return true;
		}
		else
		{
			return false;
		}
	}


	TokenCacheEntryEnumerator( TokenCacheEntry tok )
	{
		token = tok;
		count = 0;
	}


	public Object nextElement()
	{
		synchronized ( token )
		{
			if ( count < token.getElementCount() )
			{
				// The post-increment reads the current position before advancing, so the first
				// call returns element 0.
				return token.getElementData( count++ );
			}
		}
		throw new NoSuchElementException("TokenCacheEntryEnumerator");
	}
}
