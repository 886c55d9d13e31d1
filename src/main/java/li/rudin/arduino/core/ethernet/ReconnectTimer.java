/*
 * Waits the given delay, then reconnects the device only if its target state is still CONNECTED.
 */
package li.rudin.arduino.core.ethernet;

import li.rudin.arduino.api.state.ConnectionState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReconnectTimer implements Runnable
{
	private static final Logger logger = LoggerFactory.getLogger(ReconnectTimer.class);
	
	private final ArduinoEthernetImpl dev;
	private final long delay;

	public ReconnectTimer(ArduinoEthernetImpl dev, long delay)
	{
		this.dev = dev;
		this.delay = delay;
	}

	@Override
	public void run()
	{
		try
		{
			logger.debug("Waiting {} millis for reconnect", delay);
			Thread.sleep(delay);
			// The target is checked after sleeping, so a disconnect requested during the wait
			// cancels the retry. Any exception, including an interrupt, silently drops the retry.
			if (dev.getTargetState() == ConnectionState.CONNECTED)
				dev.connect();
		}
		catch (Exception e)
		{
		}
	}
}
