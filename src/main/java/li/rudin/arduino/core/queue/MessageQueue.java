/*
 * Turns the asynchronous message stream into blocking request/reply calls. get sends a key and
 * waits for the next received message with the same key, and onMessageReceived, called as a device
 * listener, hands that value to the waiting caller.
 */
package li.rudin.arduino.core.queue;

import java.util.HashMap;
import java.util.Map;

import li.rudin.arduino.api.Arduino;
import li.rudin.arduino.api.listener.ArduinoListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageQueue implements ArduinoListener
{
	private static final Logger logger = LoggerFactory.getLogger(MessageQueue.class);
	
	private final Arduino device;
	
	public MessageQueue(Arduino device)
	{
		logger.trace("Created new queue: {}", this);
		this.device = device;
	}

	@Override
	public void onMessageReceived(String key, String value)
	{
		ResultHolder result;
		
		synchronized (locks)
		{
			// Replies for keys that were never requested through get are ignored.
			if (!locks.containsKey(key))
				return;
			
			result = locks.get(key);
		}
		
		synchronized (result)
		{
			logger.trace("Notifying: {}", result);
			result.setResult(value);
			result.notifyAll();
		}
	}

	/**
	 * One holder per key, created on first request and never removed. Concurrent get calls for the
	 * same key share it, and each one receives the first reply.
	 */
	private final Map<String, ResultHolder> locks = new HashMap<String, ResultHolder>();
	public String get(String key, String value, int timeout)
	{
		ResultHolder result;

		synchronized (locks)
		{
			result = locks.get(key);

			if (result == null)
			{
				result = new ResultHolder();
				locks.put(key, result);
			}
		}

		synchronized (result)
		{
			// The result is cleared before sending so that an older reply cannot be returned for
			// this request.
			result.setResult(null);
		}

		device.send(key, value);

		// The deadline counts from after the send.
		long timeoutExpires = System.currentTimeMillis() + timeout;

		synchronized (result)
		{
			try
			{
				do
				{
					logger.trace("Waiting {} s for Result: {}", timeout, result);
					// Each wait can last the full timeout, so with 5000 ms a wake-up at 4900 ms
					// with no result waits again, for about 9900 ms in all.
					result.wait(timeout);
				}
				while (System.currentTimeMillis() < timeoutExpires && result.getResult() == null);
			}
			catch (InterruptedException e)
			{
				return null;
			}

			// Returns null when the deadline passes without a reply.
			String ret = result.getResult();
			logger.trace("Got Result: {}", ret);
			
			return ret;
		}
	}
	
	private class ResultHolder
	{
		private String result;

		public String getResult()
		{
			return result;
		}

		public void setResult(String result)
		{
			this.result = result;
		}
	}

	@Override
	public void onMessageTransmitted(String key, String value)
	{
		// don't listen
	}
}
