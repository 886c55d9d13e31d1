/*
 * The two states a connection can be in or be asked to reach.
 */
package li.rudin.arduino.api.state;

public enum ConnectionState
{
	CONNECTED,
	DISCONNECTED
}
