package Weldedex.Common.Compute;

/**
 * This class represents a beat definition that can be used in a message
 */
public class clBeatMsg extends clBeatTimeMsg {    

    /**
     * Creates a new clBeatMsg. must be of type clMetronome for value giving.
     * @param d Delay or time before trigger (in beat). must be <code>>=0</code>.
     * 0 is a valid value for delay. If <code>p==0</code> delay is also
     * compulsory (of course. This means that the message captures the event
     * at the given Beat and nothing else.)
     * @param p Pace or period of the beat message (in beat). Must be <code> >=0</code>. Here, 0 indicates that this message is not repeated.
     * @throws Weldedex.Common.Compute.BeatDefinitionParseException 
     */
    public clBeatMsg (float d, float p) throws BeatDefinitionParseException{
        // A null metronome is accepted, but the message never triggers until one is set.
        this(null, d, p);
    }

    public clBeatMsg (clMetronome metronome, float d, float p) throws BeatDefinitionParseException{
        // true selects beat mode. Pace and delay are validated by the parent constructor.
        super(metronome, true, d, p);
    }
}
