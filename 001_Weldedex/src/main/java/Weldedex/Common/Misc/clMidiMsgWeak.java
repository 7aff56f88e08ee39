/*
 * Subclass of clMidiMsg whose validity check accepts every definition. isValidDefinition forwards
 * to the four-value CanCast, and both CanCast overloads return true whatever they are given.
 */
package Weldedex.Common.Misc;

import Weldedex.Common.Compute.MidiDefinitionParseException;
import Weldedex.Common.Compute.clMidiMsg;

public class clMidiMsgWeak extends clMidiMsg {

    public clMidiMsgWeak() throws MidiDefinitionParseException {
        // Passes PARAM_UNUSED for status, amount, note and channel alike.
        this(PARAM_UNUSED, PARAM_UNUSED, PARAM_UNUSED, PARAM_UNUSED);
    }

    public clMidiMsgWeak(int status, float amount, int note, int channel) throws MidiDefinitionParseException {
        super(status, amount, note, channel);
    }

    clMidiMsgWeak(final clMidiMsg m) throws MidiDefinitionParseException {
        super(m);
    }

    @Override
    protected boolean isValidDefinition(int status, float amount, int key, int channel) throws MidiDefinitionParseException {
        // Always true, since the four-value CanCast returns true for any input.
        return CanCast(status, amount, key, channel);
    }

    public static boolean CanCast(clMidiMsg m) {
        return true;
    }

    public static boolean CanCast(int status, float amount, int key, int channel) throws MidiDefinitionParseException {
        return true;
    }
}
