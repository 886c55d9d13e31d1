// A plain stand-in for the Arduino board, which is not here. Run it as
// "java stubs/ArduinoStandIn.java PORT": it listens on localhost at PORT and speaks the
// wire format "key:value\n". It prints each line it receives, stores a sent value, and
// answers the request "key:" with "key:<stored value>", or not at all for a key it doesn't hold.
// It serves one connection after another.
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ArduinoStandIn
{
	public static void main(String[] args) throws Exception
	{
		Map<String, String> values = new HashMap<String, String>();
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		while (true)
		{
			try (Socket socket = server.accept())
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				OutputStream out = socket.getOutputStream();
				String line;
				while ((line = in.readLine()) != null)
				{
					System.out.println("received " + line);
					int colon = line.indexOf(':');
					if (colon < 0)
						continue;

					String key = line.substring(0, colon);
					String value = line.substring(colon + 1);
					if (!value.isEmpty())
						values.put(key, value);
					else if (values.containsKey(key))
						out.write((key + ":" + values.get(key) + "\n").getBytes(StandardCharsets.UTF_8));
				}
			}
		}
	}
}
