/*
 * Event that keeps its full MIDI message as a typed final field.
 */
package Weldedex.Common.Compute;

public class clMidiEvent 
   extends clEvent
{
	public final clMidiMsgFull message;
	
	public clMidiEvent(clMidiMsgFull msg, long now)
	{
		super(msg, now);
		
		message = msg;
	}
}
