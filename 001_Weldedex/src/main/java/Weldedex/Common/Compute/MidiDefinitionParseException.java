/*
 * Checked parse error that can carry the MIDI fields being parsed. The constructors that take
 * those fields record them through init, and getMessage then adds them to the text; the others
 * behave like GenericException.
 */
package Weldedex.Common.Compute;

import java.text.MessageFormat;

public class MidiDefinitionParseException extends GenericException {
	protected int status;
	protected int channel;
	protected int note;
	protected float amount;
	/**
	 * True only when one of the field-carrying constructors ran, which switches getMessage to the
	 * extended format.
	 */
	protected boolean messagedata=false;
	
	public MidiDefinitionParseException(String message) {
		super(message);
	}

	public MidiDefinitionParseException(String message, Throwable cause) {
		super(message, cause);
	}

	public MidiDefinitionParseException(Throwable cause) {
		super(cause);
	}
	 
	/**
	 * Argument order is status, amount, note, channel, which differs from the order of the fields
	 * declared above.
	 */
	public MidiDefinitionParseException(String message,int status,float amount,int note, int channel) {
		super(message);
		init(status, amount, note, channel);
		
	}

	public MidiDefinitionParseException(String message, Throwable cause,int status,float amount,int note, int channel) {
		super(message, cause);
		init(status, amount, note, channel);
	}

	public MidiDefinitionParseException(Throwable cause,int status,float amount,int note, int channel) {
		super(cause);
		init(status, amount, note, channel);
	}
	
	private void init(int status,float amount,int note, int channel) {
		this.status = status;
		this.amount = amount;
		this.note = note;
		this.channel = channel;
		messagedata = true;
	}
	
	/**
	 * Shared by all instances. MessageFormat is not thread-safe, which is why format calls lock on
	 * it.
	 */
	private static MessageFormat format = new MessageFormat("{0}, s:{1,number}, a/v: {2,number}, n:{3,number}, c:{4,number}");
	
	@Override public String getMessage() {
		if (!messagedata) return super.getMessage();
		
		// Example: message "Bad", status 144, amount 100, note 60, channel 1 give "Bad, s:144,
		// a/v: 100, n:60, c:1".
		Object[] obj = {super.getMessage(), status, amount,note, channel};
		String text;
		synchronized (format) { text = format.format(obj); }
		return FormatMessage(text,super.getCause()); 
	}
}
