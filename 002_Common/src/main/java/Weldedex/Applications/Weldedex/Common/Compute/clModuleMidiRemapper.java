package Weldedex.Applications.Weldedex.Common.Compute;

import Weldedex.Common.Compute.MidiDefinitionParseException;
import Weldedex.Common.Compute.RegisteringException;
import Weldedex.Common.Compute.clMidiMsg;
import Weldedex.Common.Compute.clMidiMsgFull;
import Weldedex.Common.Compute.clModuleAbstractMidiTool;
import Weldedex.Common.Compute.clModules;
import Weldedex.Common.Compute.clParamAbstract;
import Weldedex.Common.Compute.itMidiProducer;
import Weldedex.Common.Misc.ATVSTECentral;

import javax.sound.midi.ShortMessage;

/**
 * This module is a filter and a re-mapper. Every message it receives is re-interpreted and modified as defined
 * by the user.
 */
public class clModuleMidiRemapper extends clModuleAbstractMidiTool {
	
    private clParamMidiInt parNote;
    private clParamMidiInt parAmount;
    private clParamMidiInt parChannel;
    
    public clModuleMidiRemapper(clModules parent, long originalTriggerID) throws IllegalArgumentException, RegisteringException {
        super(parent, originalTriggerID);
    }

    protected void InitParams() throws NullPointerException {
        parAmount = new clParamMidiInt(this, "RemapperVolume", 100, 1,0,127,1, 1);
        parNote = new clParamMidiInt(this, "RemapperNote", 60, 1,0,127,1, 2);
        parChannel = new clParamMidiInt(this, "RemapperChannel", 0,1,0,15,0, 3);
    }

    public clParamAbstract[] Params() {
        return new clParamAbstract[] {parNote, parAmount, parChannel};
    }


    public int SuperType() { return clModuleConstructor.MODULEMIDITOOLFAMILY; }

    

    @Override
    public int Type() { return clModuleConstructor.MODULEMIDIREMAPPER; }

    /**
     * Read the message in input, interpret it according to the parameters defined in
     * this module, and generate the result message.
     * @param now 
     * @param msg The message to interpet
     * @return An array of 1 message, being the message received AND interpreted
     * by this module
     */
    protected clMidiMsgFull[] remap(final long now, final clMidiMsgFull msg )
            throws MidiDefinitionParseException
    {
        float[] values = msg.getBytes();
        ATVSTECentral.logger().log4.println("To remap: " + msg.toString());
        // Index 0 is the status, 1 the volume, 2 the note and 3 the channel; -129 marks an undefined value
        if(values[1] != clMidiMsg.PARAM_UNUSED) {
            values[1] = parAmount._getValue(msg, now);
            // Pitch bend amounts may go down to -127, every other status is clamped at 0. Both are
            // capped at 127, so a value of 140 becomes 127.
            values[1] = Math.max(values[1], ((values[0] == ShortMessage.PITCH_BEND)?-127:0));
            values[1] = Math.min(values[1], 127);
        }
        if(values[2] != clMidiMsg.PARAM_UNUSED) {
            // The note is clamped to 0..127 like the amount, but it has no signed case.
            values[2] = parNote._getValue(msg, now);
            values[2] = Math.max(values[2], 0);
            values[2] = Math.min(values[2], 127);
        }
        if(values[3] != clMidiMsg.PARAM_UNUSED) {
            // MIDI channels run from 0 to 15, so the value is clamped to that range before it is
            // cast.
            values[3] = parChannel._getValue(msg, now);
            values[3] = Math.max(values[3], 0);
            values[3] = Math.min(values[3], 15);
        }
        // Only the amount keeps its fractional part. Status, note and channel are truncated by the
        // int casts, so a note of 64.9 becomes 64.
        clMidiMsgFull[] out = new clMidiMsgFull[] {
            new clMidiMsgFull(
                (int)values[0],
                values[1],
                (int)values[2],
                (int)values[3]
            )
        };
        ATVSTECentral.logger().log4.println("-Become: " + out[0].toString());

        return out;
    }

    /**
     * Check if the value in input represents a message the module can give
     * to its trigger messages
     * @param msg The message to check.
     * @return true if it can be given this message
     */
    public boolean _isCompatibleOut(final clMidiMsgFull msg) {
        // Without a trigger, no output is ever accepted.
        if(trigger == null) return false;
        if(trigger != null && trigger instanceof clMidiMsg) {
            clMidiMsg midiTrigger = (clMidiMsg)trigger;
            // A MIDI trigger only accepts messages whose status is the same as its own.
            if(msg.status() != midiTrigger.status()) {
                return false;
            }
            // When the channel comes from the incoming message, a trigger on PARAM_ANY accepts
            // every channel. Otherwise the channels must be equal.
            if(parChannel.isFromMessage()) {
                if(midiTrigger.channel() != clMidiMsg.PARAM_ANY &&
                   midiTrigger.channel() != msg.channel()) {
                    return false;
                }
                return true;
            }
            else {
                // With a fixed channel, only messages on the parameter's initial channel are
                // compatible.
                return parChannel.getInitialValue() == msg.channel();
            }
        }
        // Any other trigger decides for itself. A trigger that is not an itMidiProducer throws
        // ClassCastException here.
        return ((itMidiProducer) trigger)._isCompatibleOut(msg);
    }
}
