package Weldedex.Common.Compute;

/**
 * The clTimeMsg class is designed to represent a Time message.
 */
public class clTimeMsg extends clBeatTimeMsg {

    public clTimeMsg(float duration, float position) throws BeatDefinitionParseException {
	// Builds a time message with no metronome; null is handed to the parent constructor.
	this(null, duration, position);
    }

    public clTimeMsg(clMetronome metronome, float duration, float position) throws BeatDefinitionParseException {
	super(metronome, false, duration, position);
    }
}
