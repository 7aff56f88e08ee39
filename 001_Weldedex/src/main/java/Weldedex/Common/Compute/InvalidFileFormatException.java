/*
 * Subtype of GenericException that callers can catch by type; each constructor hands its message
 * and cause unchanged to the superclass.
 */
package Weldedex.Common.Compute;

public class InvalidFileFormatException extends GenericException {
	public InvalidFileFormatException(String message) {
		super(message);
	}

	public InvalidFileFormatException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidFileFormatException(Throwable cause) {
		super(cause);
	}
}
