/*
 * Checked GenericException subclass that adds only constructors; it inherits the cause-appending
 * message format.
 */
package Weldedex.Common.Compute;

public class InvalidStoreStringException extends GenericException {
	
	public InvalidStoreStringException() {
	}
	
	public InvalidStoreStringException(String message) {
		super(message);
	}
	
	public InvalidStoreStringException(Throwable cause) {
		super(cause); 
	}
	
	public InvalidStoreStringException(String message, Throwable cause) {
		super(message,cause);
	}
}
