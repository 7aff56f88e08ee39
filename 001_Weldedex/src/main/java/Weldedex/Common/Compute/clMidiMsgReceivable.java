/*
 * A MIDI message definition that also acts as a runtime trigger and release. Compatible external
 * messages reach _informHasBeenReceived, which keeps the latest one and queues an event; _Complete
 * then hands the queued events out once per timestamp. The value givers built at construction read
 * note, velocity or base value, and channel from the last received trigger, and throw
 * NeverTriggeredTriggerException until one has arrived. ReInitialize clears the received state,
 * and CreateFromXML builds an instance from four stored parameters.
 */
package Weldedex.Common.Compute;

import Weldedex.Common.Misc.ATVSTECentral;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sound.midi.ShortMessage;

import org.w3c.dom.Element;

public class clMidiMsgReceivable extends clMidiMsg implements itReceivableAtRuntime,
        itMidiProducer,
        itTriggerMsg, itReleaseMsg {

    /**
     * Keyed by giver type; the LinkedHashMap keeps insertion order, so arrGivers lists note, then
     * velocity or base value, then channel.
     */
    protected Map<Integer, itValueGiver> givers = new LinkedHashMap<> (3);
    protected itValueGiver[] arrGivers;
    protected long lastCompletedTimestamp;
    /**
     * Starts at Long.MIN_VALUE so the very first received message always passes the timestamp
     * check.
     */
    protected long lastReceivedTriggerTimestamp = Long.MIN_VALUE;

    /**
     * Reused as the return value of _Complete, so callers see its contents replaced at the next
     * completion with a later timestamp.
     */
    protected ArrayList<clMidiEvent> outEvents = new ArrayList<clMidiEvent>(0);
    protected List<clMidiEvent> inEvents = new ArrayList<clMidiEvent>(0);

    /**
     * Stays null until a compatible message is received, and every giver throws while it is null.
     */
    protected clMidiMsgFull lastReceivedTrigger = null;

    /**
     * Always empty: nothing has to be treated before this trigger.
     */
    private itTriggerMsg[] ToBeTreatedBeforeTrigger = new itTriggerMsg[0];

    public clMidiMsgReceivable(final int status, final float amount,
            final int note, final int channel) throws MidiDefinitionParseException{
        super(status, amount, note, channel);

        // Runs after super so that status and channel are already set, since they decide which
        // givers exist.
        initGivers();
    }

    protected clMidiMsgReceivable(clMidiMsg m) throws MidiDefinitionParseException{
        super(m);
        initGivers();
    }

    /**
     * Folds the validation exception into false, so a definition with a parameter taken from a
     * trigger simply reports that it cannot be cast.
     */
    public static boolean CanCast(clMidiMsg m){
        try{
            return CanCast (m.status, m.amount, m.note, m.channel);
        }catch(MidiDefinitionParseException ex){
            return false;
        }
    }

    public static boolean CanCast(final int status, final float amount,
            final int note, final int channel) throws MidiDefinitionParseException {

        if (!clMidiMsg.CanCast(status, amount, note, channel))
            return false;

        // Triggers do not accept parameters taken from another trigger
        if (status == PARAM_TRIGGER
                || amount == PARAM_TRIGGER
                || note == PARAM_TRIGGER
                || channel == PARAM_TRIGGER)
            throw new MidiDefinitionParseException("A trigger message cannot have a parameter who gets its value from a trigger.",
                    status, amount, note, channel);


        return true;
    }

    @Override
    protected boolean isValidDefinition(int status, float amount, int note, int channel) throws MidiDefinitionParseException {
        // Unlike the boolean overload of CanCast, this path propagates the exception for
        // trigger-sourced parameters.
        return CanCast(status, amount, note, channel);
    }

    protected void initGivers(){

        // Only message types that carry a note number get a note giver.
        if (status == ShortMessage.NOTE_ON
                || status == ShortMessage.NOTE_OFF
                || status == ShortMessage.POLY_PRESSURE
                ){

            // Note
            givers.put(itValueGiver.TYPE_NOTE, new clAbstractValueGiver(this, itValueGiver.TYPE_NOTE){

                @Override
                public float _getValue(long now) throws NeverTriggeredTriggerException {
                    if (lastReceivedTrigger != null)
                        return lastReceivedTrigger.note();
                    else
                        throw new NeverTriggeredTriggerException();
                }
            });
        }

        // Amount
        if (status == ShortMessage.NOTE_ON){

            // For NOTE_ON the amount is exposed as velocity; for the other listed types the same
            // amount is exposed as a base value.
            givers.put(itValueGiver.TYPE_VELOCITY, new clAbstractValueGiver(this, itValueGiver.TYPE_VELOCITY){

                @Override
                public float _getValue(long now) throws NeverTriggeredTriggerException {
                    if (lastReceivedTrigger != null)
                        return lastReceivedTrigger.amount();
                    else
                        throw new NeverTriggeredTriggerException();
                }
            });
        } else if (status == ShortMessage.POLY_PRESSURE
                || status == ShortMessage.CONTROL_CHANGE
                || status == ShortMessage.PROGRAM_CHANGE
                || status == ShortMessage.CHANNEL_PRESSURE
                || status == ShortMessage.PITCH_BEND){

            givers.put(itValueGiver.TYPE_BASEVALUE, new clAbstractValueGiver(this, itValueGiver.TYPE_BASEVALUE){

                @Override
                public float _getValue(long now) throws NeverTriggeredTriggerException {
                    if (lastReceivedTrigger != null)
                        return lastReceivedTrigger.amount();
                    else
                        throw new NeverTriggeredTriggerException();
                }
            });
        }

        // The channel giver is added only when the definition uses a channel.
        if (channel != PARAM_UNUSED){

            // Channel
            givers.put(itValueGiver.TYPE_CHANNEL, new clAbstractValueGiver(this, itValueGiver.TYPE_CHANNEL){

                @Override
                public float _getValue(long now) throws NeverTriggeredTriggerException {
                    if (lastReceivedTrigger != null)
                        return lastReceivedTrigger.channel();
                    else
                        throw new NeverTriggeredTriggerException();
                }
            });
        }

        // The array is a snapshot of the map at this point; givers added later would not appear in
        // it.
        arrGivers = new itValueGiver[givers.size()];
        arrGivers = givers.values().toArray(arrGivers);
    }

    @Override
    public itValueGiver[] getTriggerValueGivers(){
        return arrGivers;
    }

    @Override
    public itValueGiver getTriggerValueGiver(int type){
        return givers.get(type);
    }

    public void _informHasBeenReceived(long now, itExternalRuntimeMessage received) {
        // The >= test accepts several messages with the same timestamp; each queues an event, and
        // the last one overwrites lastReceivedTrigger. Messages older than the last accepted one
        // are ignored.
        if (now >= lastReceivedTriggerTimestamp
                && _isCompatible(received)){
            ATVSTECentral.logger().log4.println("---" + toString(this) + ": rceived values from " + received.toString());

            // The cast requires compatible messages to be clMidiMsgFull instances.
            lastReceivedTrigger = (clMidiMsgFull)received;
            lastReceivedTriggerTimestamp = now; // At the first call, we check now >= ...

            inEvents.add(new clMidiEvent (lastReceivedTrigger, now));
        }
    }

    public itExternalRuntimeMessage _returnLastReceivedMessage(){
        return this.lastReceivedTrigger;
    }

    public Collection<clMidiEvent> _Complete(long now) {
        // Calling again with the same or an earlier time returns the previous output without
        // draining. For example, _Complete(10) followed by another _Complete(10) returns the same
        // events, and anything received at 10 in between waits for a later time.
        if (now <= this.lastCompletedTimestamp)
            return outEvents;

        // Clearing first means events are returned only once, at the completion that drains them.
        outEvents.clear();
        outEvents.addAll(inEvents);

        inEvents.clear();

        lastCompletedTimestamp = now;

        return outEvents;
    }

    public boolean _isCompatibleOut(clMidiMsgFull m) {
        return _isCompatible(m);
    }

    @Override
    public void ReInitialize(long now) {
        // outEvents is left as it is; only the incoming side and both timestamps are reset.
        this.inEvents.clear();
        this.lastReceivedTrigger = null;
        this.lastReceivedTriggerTimestamp = Long.MIN_VALUE;
        this.lastCompletedTimestamp = Long.MIN_VALUE;
    }

    @Override
    public clMidiMsgReceivable getOppositeMessage() throws MidiDefinitionParseException{
        // The opposite message is a NOTE_OFF on the same note and channel, with the amount unused.
        checkCanGetOppositeMessage();
        return new clMidiMsgReceivable(
                    ShortMessage.NOTE_OFF, PARAM_UNUSED, this.note, this.channel);
    }

    /**
     * Returns the message itself when it is compatible with this trigger, otherwise null.
     */
    public itRuntimeMsg[] _canTrigger(long now, itExternalRuntimeMessage msg){
        // The returned array holds the incoming message itself, not this definition.
        if (_isCompatible(msg)){
            itRuntimeMsg[] msgs = {msg};
            return msgs;
        } else {
            return null;
        }
    }

    public itTriggerMsg getRealTriggerMsg() {
        return this;
    }

    public itTriggerMsg[] getToBeTreatedBefore() {
        return this.ToBeTreatedBeforeTrigger;
    }

    public itRuntimeMsg[] _canRelease(long now, itExternalRuntimeMessage msg) {
        // A release is recognised by the same compatibility test as a trigger.
        return _canTrigger(now, msg);
    }

    public void willWorkWhenTriggeredBy(itTriggerMsg trigger) throws RegisteringException {
        // The only requirement placed on a trigger is that it is not null.
        if (trigger == null)
            throw new RegisteringException("Trigger cannot be null");
    }

    public void propertyChange(PropertyChangeEvent e) {
        if ("trigger".equals(e.getPropertyName())){

            try{
                // A value that is not an itTriggerMsg fails this cast and is wrapped into the same
                // runtime exception as a null trigger.
                itTriggerMsg newMessage = (itTriggerMsg)e.getNewValue();
                this.willWorkWhenTriggeredBy(newMessage);
            }catch(Exception ex){
                throw new GenericRuntimeException("You cannot use this new trigger definition", ex);
            }
        }
    }

    // --------------------------------------
    // XML
    // --------------------------------------
    public static clMidiMsgReceivable CreateFromXML(Element elMessage, DefaultEnsemble ensemble, List<Exception> warnings) throws LoadException{
        // The four values are passed to the constructor in the order status, amount, note and
        // channel, with status, note and channel truncated to int.
        float[] ind = StoreString2Individuals(elMessage);
        clMidiMsgReceivable msg = null;
        try{

                msg = new clMidiMsgReceivable((int)ind[0], ind[1], (int)ind[2], (int)ind[3]);
                return msg;
        }catch(MidiDefinitionParseException ex){
            throw new LoadException(ex);
        }
    }

}
