/*
 * Contract for a board spoken to by string key/value messages: send, query by key, swap the cache
 * and register listeners.
 */
package li.rudin.arduino.api;

import li.rudin.arduino.api.cache.KeyValueCache;
import li.rudin.arduino.api.listener.ArduinoListener;

public interface Arduino
{
	void send(String key, String value);

	String get(String key);

	KeyValueCache getCache();

	void setCache(KeyValueCache cache);

	void addListener(ArduinoListener listener);

	void removeListener(ArduinoListener listener);
}
