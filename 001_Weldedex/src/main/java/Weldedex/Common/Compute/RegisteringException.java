/*
 * Subtype of GenericException that callers can tell apart by type; its constructors forward
 * message and cause unchanged.
 */
package Weldedex.Common.Compute;

public class RegisteringException extends GenericException {
	public RegisteringException(String message) {
		super(message);
	}

	public RegisteringException(String message, Throwable cause) {
		super(message, cause);
	}

	public RegisteringException(Throwable cause) {
		super(cause);
	}
}
