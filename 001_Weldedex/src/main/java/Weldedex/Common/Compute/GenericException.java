/*
 * Checked exception whose message carries its cause's text. getMessage and getLocalizedMessage
 * both go through FormatMessage, which other classes also call directly to build log lines.
 */
package Weldedex.Common.Compute;

public class GenericException extends Exception {

	public GenericException() {
	    super();
	}
	  
	public GenericException(String message) {
	    super(message);
	}
		
	/**
	 * The message is empty, so FormatMessage returns the cause's text alone, with no separator.
	 */
	public GenericException(Throwable cause) {
		super("",cause);
	}
		
	public GenericException(String message,Throwable cause) {
		super(message,cause);
	}
		
	@Override public String getMessage() {
		return FormatMessage(super.getMessage(), super.getCause());
	}

	@Override public String getLocalizedMessage() {
		return getMessage();
	}
	
	/**
	 * Example: "Cannot load" with cause text "Bad\n\tline" gives "Cannot load\n\tBad\n\t\tline".
	 * Each nesting level adds one indentation step.
	 */
	static public String FormatMessage (String message,Throwable cause) {
		if (message == null) message = "";
		StringBuffer sb = new StringBuffer(message);
		
		if (cause != null) {
			// A cause without text is shown by its simple class name, such as
			// NullPointerException.
			String strCauseMsg = (cause.getLocalizedMessage() != null) ? cause.getLocalizedMessage() : cause.getClass().getSimpleName();
			
			if (!message.equals("")) {
				sb.append("\n\t");
				strCauseMsg = strCauseMsg.replaceAll("\n\t","\n\t\t");
			}
			
			sb.append(strCauseMsg);
		}
		return sb.toString();
	}
 
}
