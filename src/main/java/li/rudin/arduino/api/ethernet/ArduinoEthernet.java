/*
 * An Arduino reached at a host and port, whose connection follows a target state that callers set.
 */
package li.rudin.arduino.api.ethernet;

import li.rudin.arduino.api.Arduino;
import li.rudin.arduino.api.state.ConnectionState;

public interface ArduinoEthernet extends Arduino
{
	String getHost();

	int getPort();

	ConnectionState getCurrentState();

	ConnectionState getTargetState();

	void setTargetState(ConnectionState state);
}
