/*
 * Keeps the listeners for a device and passes each received or transmitted key/value pair to every
 * registered listener, in the order they were added.
 */
package li.rudin.arduino.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import li.rudin.arduino.api.Arduino;
import li.rudin.arduino.api.listener.ArduinoListener;

public abstract class ObservableArduino implements Arduino
{
	/**
	 * A copy-on-write list lets the fire methods iterate without locking while other threads add
	 * or remove listeners, and a listener added during a broadcast is not called by that
	 * broadcast.
	 */
	private final List<ArduinoListener> listeners = new CopyOnWriteArrayList<ArduinoListener>();
	
	public void addListener(ArduinoListener listener)
	{
		listeners.add(listener);
	}
	
	public void removeListener(ArduinoListener listener)
	{
		listeners.remove(listener);
	}
	
	public void fireReceived(String key, String value)
	{
		for (ArduinoListener listener : listeners)
			listener.onMessageReceived(key, value);
	}
	
	public void fireTransmitted(String key, String value)
	{
		for (ArduinoListener listener : listeners)
			listener.onMessageTransmitted(key, value);
	}
}
