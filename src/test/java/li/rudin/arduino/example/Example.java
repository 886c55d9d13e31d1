/*
 * Shows the client flow outside the tests: Weld injects a connection to localhost:8000, a listener
 * prints the traffic and a timed cache is set. The program then connects, sends two values, reads
 * them back along with an unknown key, and finally disconnects and shuts Weld down.
 */
package li.rudin.arduino.example;

import javax.inject.Inject;

import li.rudin.arduino.api.ethernet.ArduinoEthernet;
import li.rudin.arduino.api.ethernet.Connection;
import li.rudin.arduino.api.listener.ArduinoListener;
import li.rudin.arduino.api.state.ConnectionState;
import li.rudin.arduino.core.cache.TimedKeyValueCache;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;

/**
 * Runnable example, not a test: start the stand-in first, "java stubs/ArduinoStandIn.java 8000"
 */
public class Example
{
	@Inject
	@Connection(host = "localhost", port = 8000)
	ArduinoEthernet arduino;

	public static void main(String[] args)
	{
		WeldContainer container = new Weld().addBeanClass(Example.class).initialize();
		ArduinoEthernet arduino = container.select(Example.class).get().arduino;
		arduino.addListener(new ArduinoListener()
		{
			public void onMessageReceived(String key, String value)
			{
				System.out.println("received " + key + ":" + value);
			}

			public void onMessageTransmitted(String key, String value)
			{
				System.out.println("transmitted " + key + ":" + value);
			}
		});
		arduino.setCache(new TimedKeyValueCache(1000));
		arduino.setTargetState(ConnectionState.CONNECTED);

		arduino.send("led", "1");
		arduino.send("speed", "42");
		// ArduinoStandIn stored led and speed from the sends, so it answers each "key:" request
		// with the value that was sent.
		System.out.println("led = " + arduino.get("led"));
		System.out.println("speed = " + arduino.get("speed"));
		// ArduinoStandIn never answers a key it does not hold, so the board sends no reply to this
		// get.
		System.out.println("missing = " + arduino.get("missing"));

		arduino.setTargetState(ConnectionState.DISCONNECTED);
		container.shutdown();
	}
}
