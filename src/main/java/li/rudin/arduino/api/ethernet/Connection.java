/*
 * CDI qualifier that gives the host and port for an injected connection, with the port defaulting
 * to 80.
 */
package li.rudin.arduino.api.ethernet;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.enterprise.util.Nonbinding;
import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.TYPE })
public @interface Connection
{
	// Both members are @Nonbinding, so their values do not narrow which bean matches the injection
	// point.
	@Nonbinding
	String host();

	@Nonbinding
	int port() default 80;
}
