package li.rudin.arduino.core.cache;

import li.rudin.arduino.api.Arduino;
import li.rudin.arduino.api.listener.ArduinoListener;

/**
 * Puts every received value into the current cache of the arduino
 */
public class CacheListener implements ArduinoListener
{
	private final Arduino arduino;

	public CacheListener(Arduino arduino)
	{
		this.arduino = arduino;
	}

	@Override
	public void onMessageReceived(String key, String value)
	{
		// getCache() is read on every message, so a cache set later through setCache gets all
		// values received after that.
		arduino.getCache().put(key, value);
	}

	@Override
	public void onMessageTransmitted(String key, String value)
	{
		// only received values are cached
	}
}
