package li.rudin.arduino.api.message;

import java.nio.charset.StandardCharsets;

/**
 * One message on the wire: the UTF-8 text "key:value" ended by '\n'
 */
public class Message
{
	public final String key;
	public final String value;

	public Message(String key, String value)
	{
		this.key = key;
		this.value = value;
	}

	public byte[] getBytes()
	{
		// A key holding ':', or either part holding '\n', will not parse back the same.
		return (this + "\n").getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public String toString()
	{
		return key + ":" + value;
	}
}
