package Weldedex.Common.Compute;

import Weldedex.Common.Misc.ATVSTECentral;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
    private ArrayList<clMidiEvent> outEvents = new ArrayList<clMidiEvent>(1);
    private clMidiMsgFull lastCompletedMessage = null;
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
    private Map<Integer, itValueGiver> givers = new HashMap<Integer, itValueGiver>(3);
    private itValueGiver[] arrGivers;
    private itTriggerMsg[] ToBeTreatedBeforeTrigger = new itTriggerMsg[0];

    public clMidiMsgOut(int status, float amount, int note, int channel) throws MidiDefinitionParseException {
        super(status, amount, note, channel);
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
        if (this.status == 144 || this.status == 128 || this.status == 160) {
            this.givers.put(2, new clAbstractValueGiver(this, 2) {

                @Override
                public float _getValue(final long now) throws NeverTriggeredTriggerException {
                    if (lastCompletedMessage != null) {
                        return lastCompletedMessage.note();
                    }
                    throw new NeverTriggeredTriggerException();
                }
            });
        }
        if (this.status == 144) {
            this.givers.put(1, new clAbstractValueGiver(this, 1) {

                @Override
                public float _getValue(final long now) throws NeverTriggeredTriggerException {
                    if (lastCompletedMessage != null) {
                        return lastCompletedMessage.amount();
                    }
                    throw new NeverTriggeredTriggerException();
                }
            });
        } else if (this.status == 160 || this.status == 192 || this.status == 208 || this.status == 224 || this.status == 176) {
            this.givers.put(0, new clAbstractValueGiver(this, 0) {

                @Override
                public float _getValue(final long now) throws NeverTriggeredTriggerException {
                    if (lastCompletedMessage != null) {
                        return lastCompletedMessage.amount();
                    }
                    throw new NeverTriggeredTriggerException();
                }
            });
        }
        if (this.channel != -129) {
            this.givers.put(3, new clAbstractValueGiver(this, 3) {

                @Override
                public float _getValue(final long now) throws NeverTriggeredTriggerException {
                    if (lastCompletedMessage != null) {
                        return lastCompletedMessage.channel();
                    }
                    throw new NeverTriggeredTriggerException();
                }
            });
        }
        arrGivers = new itValueGiver[this.givers.size()];
        arrGivers = this.givers.values().toArray(arrGivers);
    }

    private void BuildValueGetters() {
        if (this.channel == -131) {
            this.valuegetter[3] = 3;
        } else {
            this.valuegetter[3] = -1;
        }
        if (this.note == -131) {
            this.valuegetter[2] = 2;
        } else {
            this.valuegetter[2] = -1;
        }
        if (this.amount == -131) {
            if (this.status == 144) {
                this.valuegetter[1] = 1;
            } else {
                this.valuegetter[1] = 0;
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
        if (!clMidiMsg.CanCast(status, amount, note, channel)) {
            return false;
        }
        if (status == -131) {
            throw new MidiDefinitionParseException("An output message cannot have its status received from a trigger.", status, amount, note, channel);
        }
        if (!(amount == -130 || note == -130 || channel == -130)) {
            throw new MidiDefinitionParseException("An output message should have one parameter to receive the module value");
        }
        if ((amount == -130 && note == -130) || (amount == -130 && channel == -130) || (channel == -130 && note == -130)) {
            throw new MidiDefinitionParseException("Only one parameter can receive a value");
        }
        if (status == -128 || amount == -128 || note == -128 || channel == -128) {
            throw new MidiDefinitionParseException("All parameter should be specified or receive a value");
        }
        if (status == -132) {
            throw new MidiDefinitionParseException("This status is note allowed here");
        }
        return true;
    }

    @Override
    protected boolean isValidDefinition(int status, float amount, int note, int channel) throws MidiDefinitionParseException {
        return clMidiMsgOut.CanCast(status, amount, note, channel);
    }

    public Collection<clMidiEvent> _Complete(final long now) {
        if (sourceModule == null) {
            ATVSTECentral.logger().log1.println("This Midi Out message is produced by no module");
            return Collections.emptyList();
        }

        if (now > this.lastComputedTime) {
            lastComputedTime = now;
            this.outEvents = new ArrayList<clMidiEvent>(1);
            if (!(sourceModule instanceof clModuleAbstract) || ((clModuleAbstract) sourceModule)._isAvailable(now)) {
                final float value = sourceModule._giveValue(now);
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
        float[] v = this.getBytes();
        clMidiMsgReceivable trigger = null;

        //AMOUNT PART
        if (v[1] == -130) {
            v[1] = value;
        } else if (v[1] == -131) {
            trigger = retrieveTrigger(trigger);
            final itValueGiver vg = trigger.getTriggerValueGiver(valuegetter[1]);
            if (vg == null) {
                throw new MidiRuntimeParseException("The trigger doesn't provide a suitable vlauegiver to complete this out message");
            }
            v[1] = vg._getValue(now);
        }
        if (v[1] != -129) {
            //Pitch bend amounts may be negative
            v[1] = Math.max(v[1], v[0] == 224 ? -127.0F : 0.0F);
            v[1] = Math.min(v[1], 127.0F);
        }

        //NOTE PART
        if (v[2] == -130) {
            v[2] = value;
        } else if (v[2] == -131) {
            trigger = retrieveTrigger(trigger);
            final itValueGiver vg = trigger.getTriggerValueGiver(valuegetter[2]);
            if (vg == null) {
                throw new MidiRuntimeParseException("The trigger doesn't provide a suitable valuegiver to complete this out message");
            }
            v[2] = vg._getValue(now);
        }
        if (v[2] != -129) {
            v[2] = Math.max(v[2], 0.0F);
            v[2] = Math.min(v[2], 127.0F);
        }


        //CHANNEL PART
        if (v[3] == -130) {
            v[3] = value;
        } else if (v[3] == -131) {
            trigger = retrieveTrigger(trigger);
            final itValueGiver vg = trigger.getTriggerValueGiver(valuegetter[3]);
            if (vg == null) {
                throw new MidiRuntimeParseException("The trigger doesn't provide a suitable vlauegiver to complete this out message");
            }
            v[3] = vg._getValue(now);
        }
        if (v[3] != -129) {
            v[3] = Math.max(v[3], 0.0F);
            v[3] = Math.min(v[3], 15.0F);
        }

        try {
            clMidiMsgFull msg = new clMidiMsgFull((int) v[0],
                    v[1],
                    (int) v[2],
                    (int) v[3]);
            return msg;
        } catch (MidiDefinitionParseException ex) {
            ATVSTECentral.logger().log1.println(ex.getMessage());
            throw new MidiDefinitionParseException("The message's fusion cannot be achieved", ex);
        }
    }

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
        previousValue = sourceModule != null ? sourceModule._giveValue(now) : Float.NEGATIVE_INFINITY;
        lastComputedTime = Long.MIN_VALUE;

        lastCompletedMessage = null;
        if (sourceModule != null) {
            try {
                lastCompletedMessage = MakeMeFullMessage(now, sourceModule._giveValue(now));
            } catch (Exception ex) {
            }
        }
        if (this.sourceModule != null && this.sourceModule instanceof itTriggerable) {
            ToBeTreatedBeforeTrigger = new itTriggerMsg[1];
            ToBeTreatedBeforeTrigger[0] = (itTriggerMsg) ((itTriggerable) (this.sourceModule)).getTriggerMessage();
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

        msg2 = (clMidiMsgOut) ensemble.outs.find(msg);
        return msg2 != null ? msg2 : msg;
    }
}
