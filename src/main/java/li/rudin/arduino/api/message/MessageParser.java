package li.rudin.arduino.api.message;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class MessageParser
{
	/**
	 * Parses the first count bytes of buffer: one message per non-empty line, split at its first ':'
	 */
	public static List<Message> parse(byte[] buffer, int count)
	{
		List<Message> messages = new ArrayList<Message>();
		// A line cut off at count is still parsed as a whole message, and one bad line throws for
		// the whole buffer.
		for (String line : new String(buffer, 0, count, StandardCharsets.UTF_8).split("\n"))
		{
			if (line.isEmpty())
				continue;

			int colon = line.indexOf(':');
			if (colon < 0)
				throw new IllegalArgumentException("No ':' in line: " + line);

			messages.add(new Message(line.substring(0, colon), line.substring(colon + 1)));
		}
		return messages;
	}
}
