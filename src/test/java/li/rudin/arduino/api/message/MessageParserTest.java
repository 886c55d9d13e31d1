/*
 * Checks that MessageParser splits each line at its first colon, skips empty lines, ignores bytes
 * past count and rejects a line without a colon.
 */
package li.rudin.arduino.api.message;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

public class MessageParserTest
{
	@Test
	public void parsesEachLineAtItsFirstColon()
	{
		byte[] buffer = "a:1\n\nempty:\nurl:http://x:80\nignored:past count".getBytes(StandardCharsets.UTF_8);
		// count stops before the last line, so its 18 bytes are never parsed, and the empty line
		// after a:1 yields no message.
		List<Message> messages = MessageParser.parse(buffer, buffer.length - "ignored:past count".length());
		assertEquals("[a:1, empty:, url:http://x:80]", messages.toString());
		assertEquals("", messages.get(1).value);
		assertEquals("http://x:80", messages.get(2).value);
	}

	@Test(expected = IllegalArgumentException.class)
	public void lineWithoutColonThrows()
	{
		byte[] buffer = "a:1\nnocolon\n".getBytes(StandardCharsets.UTF_8);
		MessageParser.parse(buffer, buffer.length);
	}
}
