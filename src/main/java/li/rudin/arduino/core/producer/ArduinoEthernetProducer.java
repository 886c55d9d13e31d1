/*
 * CDI producer that builds a new ArduinoEthernetImpl for each injection point. It reads host and
 * port from the Connection annotation on the injection point and returns the device still
 * disconnected.
 */
package li.rudin.arduino.core.producer;

import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.InjectionPoint;

import li.rudin.arduino.api.ethernet.ArduinoEthernet;
import li.rudin.arduino.api.ethernet.Connection;
import li.rudin.arduino.core.ethernet.ArduinoEthernetImpl;

public class ArduinoEthernetProducer
{
	@Produces  @Connection(host="")
	public static ArduinoEthernet produce(InjectionPoint point)
	{
		// The annotation is read from the injection point, not from the producer method.
		Connection connection = point.getAnnotated().getAnnotation(Connection.class);
		return new ArduinoEthernetImpl(connection.host(), connection.port());
	}
}
