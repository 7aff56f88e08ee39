/*
 * Unchecked MIDI parse error built on GenericRuntimeException, so its message also carries the
 * cause's text.
 */
package Weldedex.Common.Compute;

public class MidiRuntimeParseException extends GenericRuntimeException {
	
	public MidiRuntimeParseException() {
	}
	
	public MidiRuntimeParseException(String message) {
		super(message);
	}
	
	public MidiRuntimeParseException(Throwable cause) {
		super(cause); 
	}
	
	public MidiRuntimeParseException(String message, Throwable cause) {
		super(message,cause);
	}
}
