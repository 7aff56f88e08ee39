/*
 * Turns a module's computed value into outgoing MIDI. At most once per timestamp, _Complete asks
 * the producer module for its value. When the value changed, it writes that value into the
 * PARAM_VALUE field and fills PARAM_TRIGGER fields from value givers of the module's trigger
 * message. It then clamps the fields to MIDI ranges and caches the resulting clMidiMsgFull as an
 * event. The object also serves as a trigger message: its value givers read the last completed
 * message, and _canTrigger returns the messages completed in the current tick. setProducer must
 * precede ReInitialize, which primes the previous value and the last message and lists the
 * producer's trigger in getToBeTreatedBefore.
 */
package Weldedex.Common.Compute;

import Weldedex.Common.Misc.ATVSTECentral;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sound.midi.ShortMessage;

import org.w3c.dom.Element;

/**
 * A Midi Out message
 * It emits midiEvents depending on the values the sourceModule
 * of the clMidiMsgOut computes
 * It also "completes" itself to a full message from the value the module
 * gives (e.g.: fills in the missing note)
 * Parameters taken from a trigger are read from the trigger message of the
 * source module (see itTriggerable)
 */
public class clMidiMsgOut extends clMidiMsg implements itMidiOutMsg, itTriggerMsg {

    protected itOutable sourceModule = null;
    /**
     * To be able to detect when the sourceModule sends a different value
     */
    protected float previousValue = 0;
    /**
     * Event cache for the latest computed timestamp; replaced with a fresh list on each new tick
     * and shared by _Complete and _canTrigger.
     */
    private ArrayList<clMidiEvent> outEvents = new ArrayList<clMidiEvent>(1);
    /**
     * Read by the value givers from initGivers. While it is null, those givers throw
     * NeverTriggeredTriggerException.
     */
    private clMidiMsgFull lastCompletedMessage = null;
    /**
     * Long.MIN_VALUE forces the next _Complete to compute, whatever the timestamp.
     */
    protected long lastComputedTime = Long.MIN_VALUE;
    //When we use a receivable trigger previous to complete the message
    //we need to know in which valueGiver to take the complementary value
    //i.e: for a MidiMsgOut with "?" as amount, when we get it as a value by the source module
    //we must be able to retrieve the corresponding note, from a valuegiver: and for that
    //we need to know which valuegiver of the trigger we should get the value from
    private int[] valuegetter =
    {
        -1, -1, -1, -1
    };
    /**
     * Keyed by value type; filled once by initGivers according to status and channel.
     */
    private Map<Integer, itValueGiver> givers = new HashMap<Integer, itValueGiver>(3);
    private itValueGiver[] arrGivers;
    /**
     * Empty until ReInitialize finds an itTriggerable producer.
     */
    private itTriggerMsg[] ToBeTreatedBeforeTrigger = new itTriggerMsg[0];

    public clMidiMsgOut(int status, float amount, int note, int channel) throws MidiDefinitionParseException {
        super(status, amount, note, channel);
        // valuegetter depends only on the fields set by the superclass constructor, so it can be
        // built right after it.
        BuildValueGetters();
        initGivers();
    }

    clMidiMsgOut(clMidiMsg m) throws MidiDefinitionParseException {
        super(m);
        BuildValueGetters();
        initGivers();
    }

    /**
     * to add valuegivers to the message, depending on its content
     */
    protected void initGivers() {
        // A note giver exists for NOTE_ON, NOTE_OFF and POLY_PRESSURE. Its value is read from
        // lastCompletedMessage when asked, not when the giver is built.
        if (this.status == ShortMessage.NOTE_ON || this.status == ShortMessage.NOTE_OFF || this.status == ShortMessage.POLY_PRESSURE) {
            this.givers.put(itValueGiver.TYPE_NOTE, new clAbstractValueGiver(this, itValueGiver.TYPE_NOTE) {

                @Override
                public float _getValue(final long now) throws NeverTriggeredTriggerException {
                    if (lastCompletedMessage != null) {
                        return lastCompletedMessage.note();
                    }
                    throw new NeverTriggeredTriggerException();
                }
            });
        }
        // NOTE_ON exposes its amount as velocity. The listed other statuses expose it as base
        // value, so POLY_PRESSURE gets both a note giver and a base-value giver.
        if (this.status == ShortMessage.NOTE_ON) {
            this.givers.put(itValueGiver.TYPE_VELOCITY, new clAbstractValueGiver(this, itValueGiver.TYPE_VELOCITY) {

                @Override
                public float _getValue(final long now) throws NeverTriggeredTriggerException {
                    if (lastCompletedMessage != null) {
                        return lastCompletedMessage.amount();
                    }
                    throw new NeverTriggeredTriggerException();
                }
            });
        } else if (this.status == ShortMessage.POLY_PRESSURE || this.status == ShortMessage.PROGRAM_CHANGE || this.status == ShortMessage.CHANNEL_PRESSURE || this.status == ShortMessage.PITCH_BEND || this.status == ShortMessage.CONTROL_CHANGE) {
            this.givers.put(itValueGiver.TYPE_BASEVALUE, new clAbstractValueGiver(this, itValueGiver.TYPE_BASEVALUE) {

                @Override
                public float _getValue(final long now) throws NeverTriggeredTriggerException {
                    if (lastCompletedMessage != null) {
                        return lastCompletedMessage.amount();
                    }
                    throw new NeverTriggeredTriggerException();
                }
            });
        }
        // Any channel other than PARAM_UNUSED gets a channel giver, including PARAM_VALUE and
        // PARAM_TRIGGER channels.
        if (this.channel != PARAM_UNUSED) {
            this.givers.put(itValueGiver.TYPE_CHANNEL, new clAbstractValueGiver(this, itValueGiver.TYPE_CHANNEL) {

                @Override
                public float _getValue(final long now) throws NeverTriggeredTriggerException {
                    if (lastCompletedMessage != null) {
                        return lastCompletedMessage.channel();
                    }
                    throw new NeverTriggeredTriggerException();
                }
            });
        }
        // The array is a snapshot of the map values in HashMap iteration order; it is not rebuilt
        // later.
        arrGivers = new itValueGiver[this.givers.size()];
        arrGivers = this.givers.values().toArray(arrGivers);
    }

    /**
     * Slots follow the byte layout 1 amount, 2 note, 3 channel. Each slot holds the value type to
     * request from the trigger, or -1 when the field does not come from a trigger. Slot 0 stays -1
     * because the status may not come from a trigger.
     */
    private void BuildValueGetters() {
        if (this.channel == PARAM_TRIGGER) {
            this.valuegetter[3] = itValueGiver.TYPE_CHANNEL;
        } else {
            this.valuegetter[3] = -1;
        }
        if (this.note == PARAM_TRIGGER) {
            this.valuegetter[2] = itValueGiver.TYPE_NOTE;
        } else {
            this.valuegetter[2] = -1;
        }
        // Example: a NOTE_ON whose amount is PARAM_TRIGGER asks the trigger for TYPE_VELOCITY; a
        // CONTROL_CHANGE asks for TYPE_BASEVALUE.
        if (this.amount == PARAM_TRIGGER) {
            if (this.status == ShortMessage.NOTE_ON) {
                this.valuegetter[1] = itValueGiver.TYPE_VELOCITY;
            } else {
                this.valuegetter[1] = itValueGiver.TYPE_BASEVALUE;
            }
        } else {
            this.valuegetter[1] = -1;
        }

    }

    /**
     * Checks if a valid clMidiMsgOut can be created from the parameters
     * of the given message
     *
     * @param m
     * @return
     */
    public static boolean CanCast(clMidiMsg m) {
        try {
            return CanCast(m.status, m.amount, m.note, m.channel);
        } catch (MidiDefinitionParseException ex) {
            return false;
        }
    }

    /**
     * Checks if a valid clMidiMsgOut can be created from the status, amount,
     * note, channel parameters
     *
     * @param status
     * @param amount
     * @param note
     * @param channel
     * @return
     */
    public static boolean CanCast(int status, float amount, int note, int channel) throws MidiDefinitionParseException {
        // PARAM_TRIGGER is still allowed in amount, note and channel; those fields are filled from
        // the producer's trigger in MakeMeFullMessage.
        if (!clMidiMsg.CanCast(status, amount, note, channel)) {
            return false;
        }
        if (status == PARAM_TRIGGER) {
            throw new MidiDefinitionParseException("An output message cannot have its status received from a trigger.", status, amount, note, channel);
        }
        if (!(amount == PARAM_VALUE || note == PARAM_VALUE || channel == PARAM_VALUE)) {
            throw new MidiDefinitionParseException("An output message should have one parameter to receive the module value");
        }
        if ((amount == PARAM_VALUE && note == PARAM_VALUE) || (amount == PARAM_VALUE && channel == PARAM_VALUE) || (channel == PARAM_VALUE && note == PARAM_VALUE)) {
            throw new MidiDefinitionParseException("Only one parameter can receive a value");
        }
        if (status == PARAM_ANY || amount == PARAM_ANY || note == PARAM_ANY || channel == PARAM_ANY) {
            throw new MidiDefinitionParseException("All parameter should be specified or receive a value");
        }
        if (status == PARAM_STATUS_NOTEONOFF) {
            throw new MidiDefinitionParseException("This status is note allowed here");
        }
        return true;
    }

    @Override
    protected boolean isValidDefinition(int status, float amount, int note, int channel) throws MidiDefinitionParseException {
        return clMidiMsgOut.CanCast(status, amount, note, channel);
    }

    /**
     * Without a producer, nothing is emitted and a message is logged.
     */
    public Collection<clMidiEvent> _Complete(final long now) {
        if (sourceModule == null) {
            ATVSTECentral.logger().log1.println("This Midi Out message is produced by no module");
            return Collections.emptyList();
        }

        // Repeated calls with the same timestamp skip recomputation and return a copy of the
        // cached list. A newer timestamp clears the cache even if no event results.
        if (now > this.lastComputedTime) {
            lastComputedTime = now;
            this.outEvents = new ArrayList<clMidiEvent>(1);
            // Only a clModuleAbstract producer is checked for availability; other producers are
            // always asked for a value.
            if (!(sourceModule instanceof clModuleAbstract) || ((clModuleAbstract) sourceModule)._isAvailable(now)) {
                final float value = sourceModule._giveValue(now);
                // Only a change of value emits an event. previousValue is updated before
                // completion, so a completion that throws is not attempted again for the same
                // value.
                if (value != previousValue) {
                    previousValue = value;
                    try {
                        this.lastCompletedMessage = MakeMeFullMessage(now, value);
                        if (this.lastCompletedMessage != null) {
                            this.outEvents.add(new clMidiEvent(this.lastCompletedMessage, now));

                        }
                    } catch (Exception ex) {
                        ATVSTECentral.logger().log1.println(ex.getMessage());
                    }
                }
            }
        }
        // A shallow copy of the list is returned, so callers cannot add to or remove from the
        // cached events.
        return (ArrayList<clMidiEvent>) this.outEvents.clone();
    }

    public itTriggerMsg[] getToBeTreatedBefore() {

        return ToBeTreatedBeforeTrigger;

    }

    /**
     * Creates a full message starting from this one, resorting to the given
     * value for the parameter that receives the value, and to the trigger
     * for the parameters taken from the trigger
     *
     * @param now
     * @param value
     * @return
     */
    private clMidiMsgFull MakeMeFullMessage(final long now, final float value)
            throws MidiDefinitionParseException, RegisteringException {
        // The layout follows the constructor order: v[0] status, v[1] amount, v[2] note, v[3]
        // channel.
        float[] v = this.getBytes();
        clMidiMsgReceivable trigger = null;

        //AMOUNT PART
        if (v[1] == PARAM_VALUE) {
            v[1] = value;
        } else if (v[1] == PARAM_TRIGGER) {
            // The trigger is looked up at most once per call: retrieveTrigger returns the one
            // passed in when it is not null.
            trigger = retrieveTrigger(trigger);
            final itValueGiver vg = trigger.getTriggerValueGiver(valuegetter[1]);
            if (vg == null) {
                throw new MidiRuntimeParseException("The trigger doesn't provide a suitable vlauegiver to complete this out message");
            }
            v[1] = vg._getValue(now);
        }
        // Clamping: the amount goes to [0, 127], or [-127, 127] for pitch bend. Example: a value
        // of 200 in a CONTROL_CHANGE amount becomes 127, and -5 in a PITCH_BEND amount stays -5.
        // Unused fields are left untouched.
        if (v[1] != PARAM_UNUSED) {
            //Pitch bend amounts may be negative
            v[1] = Math.max(v[1], v[0] == ShortMessage.PITCH_BEND ? -127.0F : 0.0F);
            v[1] = Math.min(v[1], 127.0F);
        }

        //NOTE PART
        if (v[2] == PARAM_VALUE) {
            v[2] = value;
        } else if (v[2] == PARAM_TRIGGER) {
            trigger = retrieveTrigger(trigger);
            final itValueGiver vg = trigger.getTriggerValueGiver(valuegetter[2]);
            if (vg == null) {
                throw new MidiRuntimeParseException("The trigger doesn't provide a suitable valuegiver to complete this out message");
            }
            v[2] = vg._getValue(now);
        }
        if (v[2] != PARAM_UNUSED) {
            v[2] = Math.max(v[2], 0.0F);
            v[2] = Math.min(v[2], 127.0F);
        }


        //CHANNEL PART
        if (v[3] == PARAM_VALUE) {
            v[3] = value;
        } else if (v[3] == PARAM_TRIGGER) {
            trigger = retrieveTrigger(trigger);
            final itValueGiver vg = trigger.getTriggerValueGiver(valuegetter[3]);
            if (vg == null) {
                throw new MidiRuntimeParseException("The trigger doesn't provide a suitable vlauegiver to complete this out message");
            }
            v[3] = vg._getValue(now);
        }
        // Channel is limited to [0, 15]: a value of 20 becomes 15, and -3 becomes 0.
        if (v[3] != PARAM_UNUSED) {
            v[3] = Math.max(v[3], 0.0F);
            v[3] = Math.min(v[3], 15.0F);
        }

        try {
            // Note and channel are truncated by the int cast, so a note of 60.7 becomes 60; the
            // amount stays a float.
            return new clMidiMsgFull((int) v[0],
                    v[1],
                    (int) v[2],
                    (int) v[3]);
        } catch (MidiDefinitionParseException ex) {
            ATVSTECentral.logger().log1.println(ex.getMessage());
            throw new MidiDefinitionParseException("The message's fusion cannot be achieved", ex);
        }
    }

    /**
     * A producer that is not itTriggerable, or whose trigger message is not a clMidiMsgReceivable,
     * raises a ClassCastException. Both that and a null trigger become MidiRuntimeParseException.
     */
    clMidiMsgReceivable retrieveTrigger(clMidiMsgReceivable trigger) throws MidiRuntimeParseException {
        if (trigger != null) {
            return trigger;
        }
        clMidiMsgReceivable t = null;
        try {
            t = (clMidiMsgReceivable)((itTriggerable)this.sourceModule).getTriggerMessage();
        } catch (ClassCastException ex) {
            throw new MidiRuntimeParseException("Cannot get a Midi trigger to provide a value for this out message", ex);
        }

        if (t == null) {
            throw new MidiRuntimeParseException("Cannot get a Midi trigger to provide a value for this out message");
        }
        return t;

    }

    public void setProducer(itOutable module) {
        this.sourceModule = module;
    }

    public itOutable getProducer() {
        return this.sourceModule;
    }

    public boolean _isCompatibleOut(clMidiMsgFull m) {
        return _isCompatible(m);
    }

    @Override
    public void ReInitialize(long now) {
        // Priming previousValue with the producer's current value means the next _Complete emits
        // only after the value changes. Without a producer it becomes negative infinity.
        previousValue = sourceModule != null ? sourceModule._giveValue(now) : Float.NEGATIVE_INFINITY;
        lastComputedTime = Long.MIN_VALUE;

        lastCompletedMessage = null;
        if (sourceModule != null) {
            try {
                // Builds a starting message so the value givers can answer before the first event.
                // Any failure is swallowed and leaves lastCompletedMessage null.
                lastCompletedMessage = MakeMeFullMessage(now, sourceModule._giveValue(now));
            } catch (Exception ex) {
            }
        }
        // The producer's trigger message is listed so it can be treated before this one;
        // getToBeTreatedBefore reports the list.
        if (this.sourceModule != null && this.sourceModule instanceof itTriggerable) {
            ToBeTreatedBeforeTrigger = new itTriggerMsg[1];
            ToBeTreatedBeforeTrigger[0] = ((itTriggerable) (this.sourceModule)).getTriggerMessage();
        } else {
            ToBeTreatedBeforeTrigger = new itTriggerMsg[0];
        }
    }

    public itValueGiver[] getTriggerValueGivers() {
        return arrGivers;
    }

    public itValueGiver getTriggerValueGiver(int type) {
        return this.givers.get(type);
    }

    // Implements the itTriggerMsg interface
    public itRuntimeMsg[] _canTrigger(long now, itExternalRuntimeMessage msg) {
        if (msg != null) {
            return null;
        }

        this._Complete(now);

        if (outEvents.size() == 0) {
            return null;
        }

        itRuntimeMsg[] asTriggers = new itRuntimeMsg[outEvents.size()];
        int i = 0;
        for (clMidiEvent ev : outEvents) {
            asTriggers[i++] = ev.message;
        }

        return asTriggers;
    }

    public itTriggerMsg getRealTriggerMsg() {
        // Without a producer this message cannot act as a trigger, so null is returned.
        return sourceModule != null ? this : null;
    }

    public static clMidiMsgOut CreateFromXML(Element elMessage, DefaultEnsemble ensemble, List<Exception> warnings) throws LoadException {
        float[] ind = clMidiMsg.StoreString2Individuals(elMessage);

        clMidiMsgOut msg = null;
        clMidiMsgOut msg2 = null;

        try {
            msg = new clMidiMsgOut((int) ind[0], ind[1], (int) ind[2], (int) ind[3]);
        } catch (MidiDefinitionParseException ex) {
            throw new LoadException(ex);
        }

        // Returns the instance that ensemble.outs.find matches when there is one, so every
        // reference shares one output message and its state.
        msg2 = (clMidiMsgOut) ensemble.outs.find(msg);
        return msg2 != null ? msg2 : msg;
    }
}
