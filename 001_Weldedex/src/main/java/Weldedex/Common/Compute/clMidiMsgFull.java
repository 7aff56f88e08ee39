/*
 * Represents a concrete MIDI message whose status, amount, note and channel are all specified,
 * with none of the PARAM_ANY or PARAM_VALUE style markers allowed. It can be built from a javax
 * ShortMessage, from a byte array, or from the four fields. As an external runtime message it
 * hands out its fields by value type, which is how automations and output messages read values
 * from it. getOppositeMessage derives the NOTE_OFF counterpart.
 */
package Weldedex.Common.Compute;

import javax.sound.midi.ShortMessage;

public class clMidiMsgFull extends clMidiMsg implements itExternalRuntimeMessage
{
	public clMidiMsgFull(final ShortMessage message) throws MidiDefinitionParseException 
	{
            // The ShortMessage is first converted by MidiBytesToVSTBytes and then goes through the
            // byte-array constructor.
            this(MidiBytesToVSTBytes(message));
	}
	public clMidiMsgFull(final byte[] message) throws MidiDefinitionParseException 
	{
            super(message);
	}
    public clMidiMsgFull(int status, float amount, int note, int channel) throws MidiDefinitionParseException
    {
        super(status, amount, note , channel);
    }
          
		
        
	/**
	 * Checks if a valid clMidiMsgFull can be created from the parameters
	 * of the given message
	 *
	 * @param m
	 * @return
	 */
	public static boolean CanCast(clMidiMsg m)
	{
           try {
                return CanCast(m.status, m.amount, m.note, m.channel);
            } catch (MidiDefinitionParseException ex) {
                return false;
            }
	}

        /**
         * Returns false when the base rules reject the values. It throws when CheckIsFullMessage
         * finds any marker value, so only fully specified messages pass.
         */
        public static boolean CanCast(int status, float amount, int note,int channel)
        throws MidiDefinitionParseException {
        if(!clMidiMsg.CanCast(status, amount, note, channel))
            return false;

        if(!clMidiMsg.CheckIsFullMessage(status, amount, note, channel))
            throw new MidiDefinitionParseException("Full midi messages cannot contain any PARAM_ANY, PARAM_VALUE, ... values");

        return true;
        
    }
        @Override
	protected boolean isValidDefinition(int status, float amount, int note, int channel) throws MidiDefinitionParseException
	{
            return CanCast(status, amount, note, channel);
	}
        /**
         * A full message carries no runtime state, so there is nothing to reset.
         */
        @Override
	public void ReInitialize(long now)
	{}

    @Override
        public clMidiMsgFull getOppositeMessage()
                throws MidiDefinitionParseException
        {
            // Runs checkCanGetOppositeMessage before building the result. The opposite is NOTE_OFF
            // on the same note and channel, with the amount marked PARAM_UNUSED.
            checkCanGetOppositeMessage();
            return new clMidiMsgFull(ShortMessage.NOTE_OFF, PARAM_UNUSED, note, channel);
        }

    public float _giveValue(long now)
    {
        return this.amount;
    }

    /**
     * TYPE_BASEVALUE and TYPE_VELOCITY both read the amount. Example: for a NOTE_ON on note 60
     * with velocity 100, TYPE_NOTE gives 60, TYPE_VELOCITY gives 100 and TYPE_CHANNEL gives the
     * channel. Any other index throws IndexOutOfBoundsException.
     */
    public float _giveValue(long now, int valueindex) throws IndexOutOfBoundsException
    {
        switch(valueindex)
        {
            case itValueGiver.TYPE_BASEVALUE:
            case itValueGiver.TYPE_VELOCITY:
                return this.amount;
            case itValueGiver.TYPE_NOTE:
                return this.note;
            case itValueGiver.TYPE_CHANNEL:
                return this.channel;
            default:
                throw new IndexOutOfBoundsException("No value at index " + valueindex);
        }
    }
}
