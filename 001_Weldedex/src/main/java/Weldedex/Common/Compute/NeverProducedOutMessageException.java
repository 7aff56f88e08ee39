/*
 * Package-private unchecked error with a fixed message about an output message with no producing
 * module.
 */
package Weldedex.Common.Compute;

class NeverProducedOutMessageException extends RuntimeException {
	
	public NeverProducedOutMessageException() {
		super("Cannot get a value for this message, it is not produced by a module");
	}
}
