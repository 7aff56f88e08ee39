/*
 * GenericException subtype that only forwards a message, a cause, or both to the superclass.
 */
package Weldedex.Common.Compute;

public class LoadException extends GenericException {
	public LoadException(String message) {
		super(message);
	}

	public LoadException(String message, Throwable cause) {
		super(message, cause);
	}

	public LoadException(Throwable cause) {
		super(cause);
	}
}
