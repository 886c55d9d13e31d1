/*
 * String store by key: put a value, test isCached, then get it.
 */
package li.rudin.arduino.api.cache;

public interface KeyValueCache
{
	void put(String key, String value);

	boolean isCached(String key);

	String get(String key);
}
