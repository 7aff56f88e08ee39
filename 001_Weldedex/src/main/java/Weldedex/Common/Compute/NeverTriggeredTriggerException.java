/*
 * Unchecked error with a fixed message, for reading a value from a trigger that has never fired.
 */
package Weldedex.Common.Compute;

public class NeverTriggeredTriggerException extends RuntimeException {
	
	public NeverTriggeredTriggerException() {
		super("Cannot get a value from this trigger, it has never been triggered");
	}

}
