/*
 * Callbacks for each key/value message received from or sent to the board.
 */
package li.rudin.arduino.api.listener;

public interface ArduinoListener
{
	void onMessageReceived(String key, String value);

	void onMessageTransmitted(String key, String value);
}
