package doc;

import comm.IOHandler;
import comm.msg.MToken;
import comm.msg.MTokenItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* Cache entry for token type data.  When the <b>TokenCache</b> classs needs to
* load a token for which the cache entry name is known (either from configuration
* files or from messages from the server) and the token is not already loaded
* in the cache, a new <b>TokenCacheEntry</b> is constructed.  The fields on the
* <b>TokenCacheEntry</b> specify how to access the token data.  In general, the
* first step would be to attempt to load the token data from the cache file.
* If this fails, the next step would be to attempt to load the data from the
* server.  If this fails, the load also fails.<p>
* @see comm.msg.MToken
* @see comm.IOHandler#getToken
*/
public class TokenCacheEntry
{
	private String cacheId;
	private String cacheSig;
	private String ap;
	private String ver;
	private int[] ids;
	private String[] elements;
	private int elementCount;
	private int elementMax;
	private int group;
	private TokenCache tokCache;
	private String cacheName = null;

    /**
     * The name is built once, then cached and lowercased. Null parts become the text "null".
     */
    private String getCacheName()
    {
        if (cacheName == null)
        {
            cacheName = "" + ap + ver + cacheId;
            cacheName = cacheName.toLowerCase();
        }
        return cacheName;
    }        

    private String getCacheFilePath() throws IOException
    {
        String name = getCacheName();
        // Names containing a path separator, and the names "." and "..", are rejected, so the file
        // stays inside tokenCachePath.
        if (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0
            || name.indexOf(File.separatorChar) >= 0
            || name.equals(".") || name.equals(".."))
        {
            throw new IOException("Invalid cache name: " + name);
        }
        // The name is appended directly, so tokenCachePath must end with a separator.
        return tokCache.document.globals.tokenCachePath + name;
    }
	
	public int getElementCount()
	{
		return elementCount;
	}
	
	
	public Object[] getElementDataArray()
	{
		return elements;
	}
	

	public Object getElementData( int pos )
	{
		return elements[pos];
	}


    public int getGroup()
    {
        return group;
    }
	

	public Enumeration getTokenElements()
	{
		return new TokenCacheEntryEnumerator( this );
	}
	

	public TokenCacheEntry(
	   	int group,
		String appl,
		String version,
		String cacheIdent,
		String cacheSignature,
		TokenCache tCache)
	{
		tokCache = tCache;
		ap = appl;
		ver = version;
		cacheId = cacheIdent;
		cacheSig = cacheSignature;
		this.group = group;
	}
	
	
	public TokenCacheEntry( TokenCache tCache )
	{
		tokCache = tCache;
	}
	
	
	/**
	 * The first line is the header "ap,ver,id,sig,count". Only the signature is compared with this
	 * entry's, after lowercasing. Any read or parse error returns false.
	 */
	public boolean loadFromCache()
	{
		BufferedReader br = null;
		try
		{
			br = new BufferedReader(
				new FileReader(
				getCacheFilePath() ) );
            
			String line = br.readLine();
            
            StringTokenizer lineTokens = new StringTokenizer(line,",");
            String cAp = (String)lineTokens.nextElement();
            String cVer = (String)lineTokens.nextElement();
            String cId = (String)lineTokens.nextElement();
            String cSig = (String)lineTokens.nextElement();
            int cCnt = Integer.parseInt( (String)lineTokens.nextElement() );
            
            if (!cSig.equals(cacheSig.toLowerCase()))
            {
				br.close();
                return false;
            }
            
            elements = new String[cCnt];
            elementCount = cCnt;
            for (int i=0;i<cCnt;i++)
            {
				line = br.readLine();
			
				if ( line == null )
				{
					br.close();
					return false;
				}
                elements[i] = line.trim();
            }
				
			br.close();
            
			return true;
		}
		catch ( Exception e )
		{
			if ( br != null )
			{
				try
				{
					br.close();
				}
				catch ( IOException ce )
				{
				}
			}
			return false;
		}
	}
	
	
	/**
	 * Group 0 counts as a failure even when the server returns a token. On success, the cache file
	 * is rewritten.
	 */
	public boolean loadFromServer( IOHandler io )
	{
		MToken token = io.getToken( group, 0, 0 );
		
		if ( token != null && group != 0 )
		{
			Vector items = token.getTokenBlock();
			int count = token.getTokenCount();
			elements = new String[count];
			elementCount = 0;

			for (int i=0;i<count;i++)
			{
				MTokenItem item = (MTokenItem)items.elementAt(i);
				elements[i] = item.getVal();
                elementCount++;
			}
            
            saveToCache();
			
			return true;
		}
		else
		{
			return false;
		}
	}
    
    
    public void saveToCache()
    {
		BufferedWriter bw = null;
		try
		{
			bw = new BufferedWriter(
				new FileWriter( getCacheFilePath() ) );
                
            // The header is lowercased so that loadFromCache's lowercase signature comparison
            // matches. Write errors are ignored.
            bw.write( (""+ap+","+ver+","+cacheId+","+cacheSig+","+
                elementCount).toLowerCase() );
            bw.newLine();
            for (Enumeration tokens = getTokenElements();
                tokens.hasMoreElements();)
            {
                bw.write( tokens.nextElement().toString().trim() );
                bw.newLine();
            }
            bw.close();
        }
        catch (Exception e)
        {
            if (bw != null)
            {
                try
                {
                    bw.close();
                }
                catch (IOException ce)
                {
                }
            }
        }
    }
    
    
    public void setGroup( int newGroup )
    {
        group = newGroup;
    }
}
