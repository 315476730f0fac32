package doc;

import java.util.Hashtable;

import javax.swing.SwingUtilities;

/**
 * The token lists of the session, one <b>TokenCacheEntry</b> per token group. A token-list control
 * (widget 6) names its list by the spec <code>group,ap,ver,cacheId,cacheSig</code>; the entry is
 * loaded from its cache file under <code>globals.tokenCachePath</code> when the signature there
 * matches, else from the engine (which also rewrites the file), and is then kept in memory.<p>
 * The engine answers token requests only while it waits on a SHOW, so only the comm thread (in
 * <b>Document.update()</b>) goes to the engine; on the event thread an entry that is neither in
 * memory nor in the cache file is not found.
 * @see TokenCacheEntry
 */
public class TokenCache
{
	/** The document: its globals name the cache directory, its IOHandler asks the engine. */
	public Document document;

	private Hashtable<Integer, TokenCacheEntry> entries = new Hashtable<Integer, TokenCacheEntry>();
	private Hashtable<Integer, String> specs = new Hashtable<Integer, String>();

	public TokenCache(Document doc)
	{
		document = doc;
	}

	/**
	 * The list of a token group, loaded when it is not in memory yet or its spec changed (a new
	 * signature, say).
	 *
	 * @param spec <code>group,ap,ver,cacheId,cacheSig</code>, the extra string of a widget 6 field
	 * @return the entry, or null when the spec is malformed or the list cannot be loaded
	 */
	public synchronized TokenCacheEntry getEntry(String spec)
	{
		if (spec == null)
			return null;
		// The limit -1 keeps trailing empty fields, so a spec ending in an empty signature still
		// has five parts.
		String[] part = spec.trim().split(",", -1);
		if (part.length < 5)
			return null;
		int group;
		try
		{
			// decode also reads 0x hex and leading-zero octal, so "010" names group 8.
			group = Integer.decode(part[0].trim()).intValue();
		}
		catch (NumberFormatException e)
		{
			return null;
		}
		String key = spec.trim();
		TokenCacheEntry entry = entries.get(group);
		// An entry is reused only while the whole trimmed spec is unchanged; any other spec
		// reloads the group.
		if (entry != null && key.equals(specs.get(group)))
			return entry;

		entry = new TokenCacheEntry(group, part[1].trim(), part[2].trim(), part[3].trim(),
				part[4].trim(), this);
		// A failed load keeps the older entry and spec, so the next call tries again.
		if (!load(entry))
			return null;
		entries.put(group, entry);
		specs.put(group, key);
		return entry;
	}

	private boolean load(TokenCacheEntry entry)
	{
		if (entry.loadFromCache())
			return true;
		// The engine answers only the comm thread during a SHOW, so the event thread stops at the
		// cache file.
		if (document == null || document.io == null || SwingUtilities.isEventDispatchThread())
			return false;
		return entry.loadFromServer(document.io);
	}
}
