/*
 * Unchecked counterpart of GenericException: getMessage appends the cause's text through the same
 * FormatMessage, and Throwable's getLocalizedMessage returns that result.
 */
package Weldedex.Common.Compute;

public class GenericRuntimeException extends RuntimeException {

	public GenericRuntimeException() {
	    super();
	}
	  
	public GenericRuntimeException(String message) {
	    super(message);
	}
		
	public GenericRuntimeException(Throwable cause) {
		super("",cause);
	}
		
	public GenericRuntimeException(String message,Throwable cause) {
		super(message,cause);
	}
		
	@Override public String getMessage() {
		return GenericException.FormatMessage(super.getMessage(), super.getCause());
	}
	
}
