/*
 * Cache that stores nothing: isCached always answers false, so ArduinoEthernetImpl.get always goes
 * on to query the device.
 */
package li.rudin.arduino.core.cache;

import li.rudin.arduino.api.cache.KeyValueCache;

public class NoOpKeyValueCache implements KeyValueCache
{
	@Override
	public void put(String key, String value)
	{
	}

	@Override
	public boolean isCached(String key)
	{
		return false;
	}
	
	@Override
	public String get(String key)
	{
		return null;
	}
}
