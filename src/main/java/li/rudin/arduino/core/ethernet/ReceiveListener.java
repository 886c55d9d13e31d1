/*
 * Runs on its own pool thread for one connection. It reads socket bytes in chunks, parses each
 * chunk into messages and hands them to the device's listeners through fireReceived. When reading
 * fails, it stops quietly if the caller asked to disconnect; otherwise it closes the connection
 * and starts a ReconnectTimer.
 */
package li.rudin.arduino.core.ethernet;

import java.io.InputStream;

import li.rudin.arduino.api.message.Message;
import li.rudin.arduino.api.message.MessageParser;
import li.rudin.arduino.api.state.ConnectionState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReceiveListener implements Runnable
{
	private static final Logger logger = LoggerFactory.getLogger(ReceiveListener.class);
	
	private final InputStream input;
	private final ArduinoEthernetImpl arduino;

	public ReceiveListener(InputStream input, ArduinoEthernetImpl arduino)
	{
		this.input = input;
		this.arduino = arduino;
	}

	@Override
	public void run()
	{
		logger.debug("Entering rx-listener thread");
		try
		{
			// Each read fills at most 1024 bytes, and only the first count bytes are passed to the
			// parser.
			byte[] buffer = new byte[1024];

			while (arduino.getCurrentState() == ConnectionState.CONNECTED)
			{
				int count = input.read(buffer);
				// read returns -1 when the stream ends, which is turned into an exception so the
				// handler below treats it like a dropped connection.
				if (count < 0)
					throw new IllegalArgumentException("No more data");
				
				logger.debug("Received {} bytes of data", count);

				// A parse failure discards only this chunk, and reading goes on.
				try
				{
					for (Message msg : MessageParser.parse(buffer, count))
					{
						logger.debug("Received message: {}", msg);
						arduino.fireReceived(msg.key, msg.value);
					}
				}
				catch (Exception e)
				{
					logger.debug("Parser exception", e);
				}
			}
		}
		catch (Exception e)
		{
			// A manual disconnect also ends up here, because closing the socket makes read throw,
			// so the target state decides whether to reconnect.
			if (arduino.getTargetState() == ConnectionState.DISCONNECTED)
			{
				// Close from Target
				logger.debug("Exiting rx-listener thread: manual disconnect");
			}
			else
			{
				logger.debug("Caught exception, reconnecting", e);
				this.arduino.disconnect();
				// This uses a plain new thread instead of the device's pool.
				new Thread(new ReconnectTimer(arduino, 5000)).start();
				
				logger.debug("Exiting rx-listener thread: connection error");
			}
		}
	}
}
