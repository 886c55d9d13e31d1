/*
 * Keeps the last value put for each key along with the time it was stored. An entry counts as
 * cached only while its age in milliseconds is at most maxAge. Expired entries stay in the map
 * until the key is put again.
 */
package li.rudin.arduino.core.cache;

import java.util.HashMap;
import java.util.Map;

import li.rudin.arduino.api.cache.KeyValueCache;

public class TimedKeyValueCache implements KeyValueCache
{
	private final Map<String, CachedEntry> entries = new HashMap<String, CachedEntry>();
	private final long maxAge;
	
	public TimedKeyValueCache(long maxAge)
	{
		this.maxAge = maxAge;
	}
	
	public TimedKeyValueCache()
	{
		// The default maxAge is 1000 ms.
		this(1000);
	}
	
	@Override
	public void put(String key, String value)
	{
		entries.put(key, new CachedEntry(key, value));
	}

	@Override
	public boolean isCached(String key)
	{
		CachedEntry entry = entries.get(key);
		// The bound is inclusive: with maxAge 1000, an entry put at t=5000 counts as cached
		// through t=6000 but not at t=6001.
		if (entry != null && entry.getAge() <= maxAge)
			return true;
		return false;
	}
	
	@Override
	public String get(String key)
	{
		// Does not check age, and the key must already have been put, so call this only after
		// isCached returns true.
		return entries.get(key).value;
	}
	
	static class CachedEntry
	{
		final String key;
		final String value;
		final long time;
		
		CachedEntry(String key, String value)
		{
			this.key 	= key;
			this.value 	= value;
			this.time	= System.currentTimeMillis();
		}
		
		long getAge()
		{
			return System.currentTimeMillis() - time;
		}
	}
}
