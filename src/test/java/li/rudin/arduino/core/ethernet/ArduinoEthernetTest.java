/*
 * Drives ArduinoEthernetImpl against a local ServerSocket that plays the board. Each test sets the
 * target state, accepts the client's connection, then reads or writes lines on the peer socket. A
 * Recorder listener logs every message as "rx" or "tx" strings in a shared list. Because received
 * messages arrive asynchronously, awaitEvents polls that list before the assertions run. tearDown
 * asks for disconnection before closing the server.
 */
package li.rudin.arduino.core.ethernet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;

import li.rudin.arduino.api.ethernet.ArduinoEthernet;
import li.rudin.arduino.api.ethernet.Connection;
import li.rudin.arduino.api.listener.ArduinoListener;
import li.rudin.arduino.api.state.ConnectionState;
import li.rudin.arduino.core.cache.TimedKeyValueCache;
import li.rudin.arduino.core.queue.MessageQueue;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ArduinoEthernetTest
{
	/**
	 * Copy-on-write, so the test can read the list while listener callbacks append from another
	 * thread.
	 */
	private final List<String> events = new CopyOnWriteArrayList<String>();
	private ServerSocket server;
	private ArduinoEthernet arduino;
	private Socket peer;
	private BufferedReader fromArduino;

	@Before
	public void setUp() throws IOException
	{
		// Port 0 picks a free port, and the 10 s timeout keeps accept from hanging a test when no
		// connection comes.
		server = new ServerSocket(0);
		server.setSoTimeout(10000);
		arduino = new ArduinoEthernetImpl("localhost", server.getLocalPort());
		arduino.addListener(new Recorder());
	}

	@After
	public void tearDown() throws IOException
	{
		arduino.setTargetState(ConnectionState.DISCONNECTED);
		server.close();
	}

	@Test
	public void sendsOnlyWhenConnected() throws Exception
	{
		// Sent before any connection, so the test expects it neither on the wire nor among the
		// events.
		arduino.send("led", "0");
		connect();
		arduino.send("led", "1");
		assertEquals("led:1", fromArduino.readLine());
		assertEquals(Arrays.asList("tx led:1"), events);
	}

	@Test
	public void receivesInOrderAndDropsLinesWithoutColon() throws Exception
	{
		// A listener that is added and then removed must get nothing; it records into the same
		// list, so any stray call would show in the final assertion.
		Recorder removed = new Recorder();
		arduino.addListener(removed);
		arduino.removeListener(removed);
		connect();
		write("a:1\nb:2\n");
		awaitEvents(2);
		// A line without a colon must be dropped without ending the session, and the pause lets it
		// be handled before c:3 is sent.
		write("garbage\n");
		Thread.sleep(300);
		write("c:3\n");
		awaitEvents(3);
		assertEquals(Arrays.asList("rx a:1", "rx b:2", "rx c:3"), events);
	}

	@Test
	public void getAsksTheBoard() throws Exception
	{
		connect();
		// Plays the board on its own thread, because get waits for the answer to its "temp:"
		// request.
		new Thread()
		{
			public void run()
			{
				try
				{
					if (fromArduino.readLine().equals("temp:"))
						write("temp:21\n");
				}
				catch (IOException e)
				{
				}
			}
		}.start();
		assertEquals("21", arduino.get("temp"));
	}

	@Test
	public void getAnswersPushedValueFromCache() throws Exception
	{
		arduino.setCache(new TimedKeyValueCache(10000));
		connect();
		write("temp:19\n");
		awaitEvents(1);
		assertEquals("19", arduino.get("temp"));
		// The next line read must be "next:", which shows that get answered from the cache and
		// wrote no "temp:" request.
		arduino.send("next", "");
		assertEquals("next:", fromArduino.readLine());
	}

	@Test
	public void queueReturnsNullWithoutAnswer()
	{
		// Tested alone, the queue returns null when no answer comes within the timeout of 100, and
		// an answer that arrives before the request is not kept for it.
		MessageQueue queue = new MessageQueue(arduino);
		assertNull(queue.get("temp", "", 100));
		queue.onMessageReceived("temp", "21");
		assertNull(queue.get("temp", "", 100));
	}

	@Test
	public void reconnectsUntilDisconnected() throws Exception
	{
		connect();
		// Dropping the peer stands for a lost link, and the second accept waits for the client to
		// reconnect by itself.
		peer.close();
		accept();
		write("x:1\n");
		awaitEvents(1);
		arduino.setTargetState(ConnectionState.DISCONNECTED);
		assertEquals(ConnectionState.DISCONNECTED, arduino.getCurrentState());
		// Any accept within 6.5 s counts as a reconnect after disconnecting.
		assertNoConnectionWithin(6500);
	}

	@Test
	public void failedConnectDoesNotRetryAfterDisconnect() throws Exception
	{
		int port = server.getLocalPort();
		// With the server closed the connect attempt fails, and disconnect is requested before the
		// port is reopened, so a pending retry must not reach it.
		server.close();
		arduino.setTargetState(ConnectionState.CONNECTED);
		arduino.setTargetState(ConnectionState.DISCONNECTED);
		server = new ServerSocket(port);
		assertNoConnectionWithin(6500);
		assertEquals(ConnectionState.DISCONNECTED, arduino.getCurrentState());
	}

	@Test
	public void injectsAConnection() throws Exception
	{
		server.close();
		// Weld builds the bean from the @Connection values, so the server must listen on the fixed
		// Bean.PORT rather than a random one.
		server = new ServerSocket(Bean.PORT);
		WeldContainer weld = new Weld().addBeanClass(Bean.class).initialize();
		try
		{
			// Replaces the setUp instance with the injected one, so tearDown disconnects this one
			// and it needs its own Recorder.
			arduino = weld.select(Bean.class).get().arduino;
			arduino.addListener(new Recorder());
			connect();
			arduino.send("led", "1");
			assertEquals("led:1", fromArduino.readLine());
			write("temp:21\n");
			// Two events are awaited: the tx from send and the rx from temp:21.
			awaitEvents(2);
			assertEquals(Arrays.asList("tx led:1", "rx temp:21"), events);
		}
		finally
		{
			weld.shutdown();
		}
	}

	static class Bean
	{
		/**
		 * Must be a compile-time constant to be used inside the annotation.
		 */
		static final int PORT = 47831;

		@Inject
		@Connection(host = "localhost", port = PORT)
		ArduinoEthernet arduino;
	}

	/**
	 * Inner class, so both callbacks append to the test's shared events list.
	 */
	class Recorder implements ArduinoListener
	{
		public void onMessageReceived(String key, String value)
		{
			events.add("rx " + key + ":" + value);
		}

		public void onMessageTransmitted(String key, String value)
		{
			events.add("tx " + key + ":" + value);
		}
	}

	/**
	 * Asks for a connection, then blocks until the server accepts it or the socket timeout ends
	 * the wait.
	 */
	private void connect() throws IOException
	{
		arduino.setTargetState(ConnectionState.CONNECTED);
		accept();
	}

	/**
	 * Keeps the accepted socket as peer and wraps its input in a UTF-8 line reader for what the
	 * client sends.
	 */
	private void accept() throws IOException
	{
		peer = server.accept();
		fromArduino = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));
	}

	private void write(String text) throws IOException
	{
		peer.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Polls every 50 ms at most 100 times (about 5 s) and returns without failing, so a shortfall
	 * shows in the later equality assertion.
	 */
	private void awaitEvents(int count) throws InterruptedException
	{
		for (int i = 0; i < 100 && events.size() < count; i++)
			Thread.sleep(50);
	}

	/**
	 * Passes only if accept times out, and leaves the server's timeout changed for the rest of the
	 * test.
	 */
	private void assertNoConnectionWithin(int millis) throws IOException
	{
		server.setSoTimeout(millis);
		try
		{
			server.accept();
			fail("connected again");
		}
		catch (SocketTimeoutException expected)
		{
		}
	}
}
