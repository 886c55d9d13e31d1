/*
 * Checks that a timed cache holds a value until its lifetime ends, and that a no-op cache never
 * reports a key.
 */
package li.rudin.arduino.core.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeyValueCacheTest
{
	@Test
	public void timedCacheExpires() throws InterruptedException
	{
		TimedKeyValueCache cache = new TimedKeyValueCache(100);
		assertFalse(cache.isCached("temp"));
		cache.put("temp", "21");
		assertTrue(cache.isCached("temp"));
		assertEquals("21", cache.get("temp"));
		// Sleeping 200 ms, well past the lifetime passed as 100, lets the entry expire.
		Thread.sleep(200);
		assertFalse(cache.isCached("temp"));
	}

	@Test
	public void noOpCacheNeverCaches()
	{
		NoOpKeyValueCache cache = new NoOpKeyValueCache();
		cache.put("temp", "21");
		assertFalse(cache.isCached("temp"));
	}
}
