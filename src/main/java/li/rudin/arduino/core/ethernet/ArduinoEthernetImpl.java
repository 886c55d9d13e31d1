/*
 * Device connection over TCP that tracks a requested target state separately from the actual
 * current state. Connecting opens the socket, marks the device CONNECTED and starts a
 * ReceiveListener on the shared pool. ReceiveListener feeds parsed messages back through
 * fireReceived to the MessageQueue and CacheListener registered in the constructor. On a connect
 * or read failure the socket is closed and a ReconnectTimer retries after 5 s while the target
 * stays CONNECTED. get answers from the cache when it can and otherwise asks the device through
 * the queue.
 */
package li.rudin.arduino.core.ethernet;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import li.rudin.arduino.api.cache.KeyValueCache;
import li.rudin.arduino.api.ethernet.ArduinoEthernet;
import li.rudin.arduino.api.message.Message;
import li.rudin.arduino.api.state.ConnectionState;
import li.rudin.arduino.core.ObservableArduino;
import li.rudin.arduino.core.cache.CacheListener;
import li.rudin.arduino.core.cache.NoOpKeyValueCache;
import li.rudin.arduino.core.queue.MessageQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArduinoEthernetImpl extends ObservableArduino implements ArduinoEthernet
{
	private static final Logger logger = LoggerFactory.getLogger(ArduinoEthernetImpl.class);

	public ArduinoEthernetImpl(String host, int port)
	{
		this.host = host;
		this.port = port;
		
		// The queue must be registered to see replies, because MessageQueue.get only wakes on
		// onMessageReceived.
		addListener(queue);
		addListener(new CacheListener(this));
	}

	/**
	 * There are no core threads, and idle threads end after 5 s. Because of the SynchronousQueue,
	 * each submitted task either takes an idle thread or gets a new one, so a long-running receive
	 * loop never blocks a reconnect task.
	 */
	private static final ExecutorService pool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 5, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
	private final String host;
	private final int port;
	private Socket socket;
	private OutputStream output;

	private final MessageQueue queue = new MessageQueue(this);

	// Initial State: Disconnected
	private ConnectionState current = ConnectionState.DISCONNECTED;
	/**
	 * target is what the caller asked for, and current is what the socket actually is. Retry logic
	 * checks target, while the receive loop and send check current.
	 */
	private ConnectionState target = ConnectionState.DISCONNECTED;

	public String getHost()
	{
		return host;
	}

	public int getPort()
	{
		return port;
	}

	public ConnectionState getCurrentState()
	{
		return current;
	}

	public ConnectionState getTargetState()
	{
		return target;
	}

	/**
	 * Acts only on a change between DISCONNECTED and CONNECTED. Setting the same state again, or
	 * any other pair, only records the new target.
	 */
	public void setTargetState(ConnectionState state)
	{
		final ConnectionState lastState = this.target;
		this.target = state;

		if (lastState == ConnectionState.DISCONNECTED && state == ConnectionState.CONNECTED)
			connect();
		else if (lastState == ConnectionState.CONNECTED && state == ConnectionState.DISCONNECTED)
			disconnect();
	}

	public void connect()
	{
		logger.debug("Connecting to {}:{}", host, port);
		
		try
		{
			this.socket = new Socket();
			this.socket.setTcpNoDelay(true);
			// Gives up after a 1000 ms connect timeout.
			this.socket.connect(new InetSocketAddress(host, port), 1000);
			// current is set to CONNECTED before the receiver starts, because ReceiveListener
			// loops only while the state is CONNECTED.
			this.current = ConnectionState.CONNECTED;
			this.output = socket.getOutputStream();
			pool.submit(new ReceiveListener(socket.getInputStream(), this));
		}
		catch (Exception e)
		{
			logger.debug("Connect error", e);
			
			// The reset uses disconnect, and the retry runs only if the target is still CONNECTED
			// after 5 s. A direct connect() call with the target left DISCONNECTED therefore does
			// not retry.
			this.disconnect();
			pool.submit(new ReconnectTimer(this, 5000));
		}
	}

	public void disconnect()
	{
		logger.debug("Disconnecting from {}:{}", host, port);
		// The state changes first so the receive loop stops. Closing the socket then makes its
		// blocked read throw.
		this.current = ConnectionState.DISCONNECTED;
		try
		{
			this.output = null;
			// If connect never ran, socket is null and the exception is swallowed below.
			this.socket.close();
		}
		catch (Exception e)
		{
			logger.debug("disconnect", e);
			// Don't care
		}
	}

	private final Object sendLock = new Object();
	@Override
	public void send(String key, String value)
	{
		Message msg = new Message(key, value);
		logger.debug("Sending message: '{}'", msg);
		
		// While disconnected, messages are dropped and only logged, and no transmitted event
		// fires.
		if (this.current == ConnectionState.CONNECTED && this.output != null)
		{
			try
			{
				// The lock keeps the bytes of messages written at the same time from interleaving
				// on the stream.
				synchronized (sendLock)
				{					
					this.output.write(msg.getBytes());
					this.output.flush();
				}
				// This fires only after the write and flush succeed. It runs outside the lock, so
				// slow listeners do not hold up other senders.
				fireTransmitted(key, value);
				logger.debug("Sent message: '{}'", msg);
			}
			catch (IOException e)
			{
				logger.debug("send failed", e);
				// Don't care (?)
			}
		}
		else
		{
			logger.debug("Not Sending message (not connected): '{}'", msg);
		}
	}
	
	public Socket getSocket()
	{
		return this.socket;
	}
	
	public String get(String key)
	{
		// On a miss, sends the key with an empty value and waits up to 5000 ms for a reply with
		// the same key. It returns null if none arrives.
		if (cache.isCached(key))
			return cache.get(key);
		
		return queue.get(key, "", 5000);
	}
	
	public void setCache(KeyValueCache cache)
	{
		this.cache = cache;
	}
	
	/**
	 * The default no-op cache means every get queries the device until setCache replaces it.
	 */
	private KeyValueCache cache = new NoOpKeyValueCache();
	@Override
	public KeyValueCache getCache()
	{
		return this.cache;
	}
}
