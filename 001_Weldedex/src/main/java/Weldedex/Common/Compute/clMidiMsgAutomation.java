/*
 * Holds an automation pattern, a MIDI message in which exactly one of amount, note or channel is
 * marked as the value to capture. When a compatible incoming message is reported through
 * _informHasBeenReceived, the automation reads the marked field from it and keeps that value with
 * its timestamp. It also keeps the message itself. It acts as its own single value giver for other
 * components. It can re-emit the last received message as an event and serialize itself as a
 * valuegiver XML element. Loading from XML returns a matching instance already held by the
 * ensemble when one exists, so every reference shares the captured state.
 */
package Weldedex.Common.Compute;

import Weldedex.Common.Misc.ATVSTECentral;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.sound.midi.ShortMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class clMidiMsgAutomation extends clMidiMsg implements itValueGiver, itReceivableAtRuntime, itMidiProducer
{
    public itMessage getParentMessage() {
        return this;
    }
    
    /**
     * Set on each accepted message; read by _returnLastReceivedMessage and re-emitted by
     * _Complete.
     */
    private clMidiMsgFull lastReceivedMessage = null;
	/**
	 * Starts at Long.MIN_VALUE so the first compatible message is always accepted, whatever its
	 * timestamp.
	 */
	private long lastValueTimestamp = Long.MIN_VALUE;
	private float value = 0;
    private int valuetype;

    private itValueGiver[] arrGivers;

    /**
     * valuetype is chosen from the field that carries PARAM_VALUE, checking note first and then
     * channel. Otherwise it falls back on the amount kind: TYPE_VELOCITY for NOTE_ON and
     * TYPE_BASEVALUE for any other status. Example: a CONTROL_CHANGE with amount PARAM_VALUE gets
     * TYPE_BASEVALUE.
     */
    public clMidiMsgAutomation(int status, float amount, int note, int channel) throws MidiDefinitionParseException
        {
            super(status, amount, note, channel);
            // The automation is the only entry, so getTriggerValueGivers exposes just this object.
            arrGivers = new itValueGiver[1];
            arrGivers [0] = this;
            
            // -130 marks the parameter that gives the value
            if(this.note == PARAM_VALUE)
                valuetype = itValueGiver.TYPE_NOTE;
            else if (this.channel == PARAM_VALUE)
                valuetype = itValueGiver.TYPE_CHANNEL;
            else if (status == ShortMessage.NOTE_ON)
                valuetype = itValueGiver.TYPE_VELOCITY;
            else
                valuetype = itValueGiver.TYPE_BASEVALUE;
	}

	clMidiMsgAutomation(clMidiMsg m) throws MidiDefinitionParseException{
		this(m.status, m.amount, m.note, m.channel);
	}

	public static boolean CanCast(clMidiMsg m) 
	{
            try {
                return CanCast(m.status, m.amount, m.note, m.channel);
            } catch (MidiDefinitionParseException ex) {
                return false;
            }
	}

        /**
         * Returns false when the base clMidiMsg rules reject the values. It throws when any field
         * comes from a trigger, or when the number of PARAM_VALUE fields among amount, note and
         * channel is not exactly one. It also throws when the status is PARAM_ANY or
         * PARAM_STATUS_NOTEONOFF.
         */
        public static boolean CanCast(int status, float amount, int note, int channel)
	throws MidiDefinitionParseException {
        if(!clMidiMsg.CanCast(status, amount, note, channel))
            return false;
        if(status == PARAM_TRIGGER || amount == PARAM_TRIGGER || note == PARAM_TRIGGER || channel == PARAM_TRIGGER)
            throw new MidiDefinitionParseException("An automation message cannot have a parameter who gets its value from a trigger.", status, amount, note , channel);
        if(amount == PARAM_VALUE || note == PARAM_VALUE || channel == PARAM_VALUE)
        {
            // Any pair of PARAM_VALUE markers fails here, e.g. amount and note both marked; a lone
            // marker passes on to the status check.
            if((amount == PARAM_VALUE && note == PARAM_VALUE) || (amount == PARAM_VALUE && channel == PARAM_VALUE) || (channel == PARAM_VALUE && note == PARAM_VALUE))
                throw new MidiDefinitionParseException("Only one parameter can give its value.\nChange one of \"Value\" either to \"Any\" or a specific value.");
            if(status == PARAM_ANY || status == PARAM_STATUS_NOTEONOFF)
                throw new MidiDefinitionParseException("This status is note allowed here");
            return true;
        }
        else
            throw new MidiDefinitionParseException("An automation message should have one parameter giving its value.\nSelect \"Value\" either in Note, Amount or Channel.", status, amount, note , channel);
    }
    @Override
    protected boolean isValidDefinition(int status, float amount, int note, int channel) throws MidiDefinitionParseException
    {
        return CanCast(status, amount, note, channel);
    }

    public int getValueType()
    {
        return valuetype;
    }
    public float _getValue(final long now) 
	{
		return value;
	}
    public boolean _isAvailable(final long now) 
	{
            return true;
	}
    public void _informHasBeenReceived(final long now, itExternalRuntimeMessage message) 
        {
            // Messages older than the last accepted one are ignored. Equal timestamps are
            // accepted, so a later message in the same tick replaces an earlier one.
            if(now >= this.lastValueTimestamp && _isCompatible(message))
            {
                try {
                    value = message._giveValue(now, valuetype);
                    lastValueTimestamp = now;
                    this.lastReceivedMessage = (clMidiMsgFull)message;
                } catch(IndexOutOfBoundsException ex) {
                    ATVSTECentral.logger().log2.println(GenericException.FormatMessage("Cannot find giver " + valuetype + " in " + message.toString(), ex));
                }
            }
        }
    public itExternalRuntimeMessage _returnLastReceivedMessage()
    {
        return lastReceivedMessage;
    }

    public itValueGiver[] getTriggerValueGivers()
    {
        return arrGivers;
    }

    public itValueGiver getTriggerValueGiver(int type)
    {
        if(type == this.getValueType())
            return this;
        return null;
    }
    /**
     * Only the value and timestamp are reset; lastReceivedMessage keeps the message it held
     * before.
     */
    public void ReInitialize(long now)
    {
        this.value = 0;
        this.lastValueTimestamp = Long.MIN_VALUE;
    }

    
    /**
     * An automation is stored as the value giver it is: &lt;valuegiver type="..."&gt;&lt;message .../&gt;&lt;/valuegiver&gt;
     */
    @Override
    public Node DescribeAsXML(Document doc)
    {
        Element elVG = doc.createElement("valuegiver");
        elVG.setAttribute("type", Integer.toString(getValueType()));
        elVG.appendChild(super.DescribeAsXML(doc));
        return elVG;
    }

    /**
     * The four stored values are read in the order status, amount, note, channel. A definition
     * that fails validation becomes a LoadException.
     */
    public static clMidiMsgAutomation CreateFromXML(Element elMessage, DefaultEnsemble ensemble, List<Exception> warnings) throws LoadException
        {
             float[] ind = clMidiMsg.StoreString2Individuals(elMessage);

             clMidiMsgAutomation msg = null;
             clMidiMsgAutomation msg2 = null;

             try {
                 msg = new clMidiMsgAutomation((int)ind[0], ind[1] , (int)ind[2] , (int)ind[3]);
             } catch (MidiDefinitionParseException ex) {
                 throw new LoadException(ex);
             }
             // Returning the instance that ensemble.automations.find matches lets several loaded
             // references share one automation and its captured value.
             msg2 = (clMidiMsgAutomation)ensemble.automations.find(msg);
             return msg2 != null ? msg2 : msg;
        }

    public Collection<clMidiEvent>  _Complete(long now)
    {
        List<clMidiEvent> l = new ArrayList<clMidiEvent>(1);
        // The single event pairs the last received message with the current time.
        l.add(new clMidiEvent(lastReceivedMessage, now));
        return l;
    }

    public boolean  _isCompatibleOut(clMidiMsgFull m)
    {
        return _isCompatible(m);
    }

}
