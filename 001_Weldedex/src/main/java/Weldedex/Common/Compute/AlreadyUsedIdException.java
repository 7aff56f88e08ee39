/*
 * GenericException subtype whose three constructors only pass a message, a cause or both to the
 * superclass.
 */
package Weldedex.Common.Compute;

public class AlreadyUsedIdException extends GenericException {
	public AlreadyUsedIdException(String message) {
		super(message);
	}

	public AlreadyUsedIdException(String message, Throwable cause) {
		super(message, cause);
	}

	public AlreadyUsedIdException(Throwable cause) {
		super(cause);
	}
}
