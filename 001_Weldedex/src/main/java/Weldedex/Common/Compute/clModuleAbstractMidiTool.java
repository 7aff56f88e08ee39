package Weldedex.Common.Compute;

import Weldedex.Common.Misc.ATVSTECentral;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
* A Module that handles midi events and remaps them. Its source is a
* midi producer.<br>
* It should be triggered with full midi messages.
*/

public abstract class clModuleAbstractMidiTool extends clModuleAbstractTriggerable implements itMidiOutMsg, itOutable, PropertyChangeListener, itTriggerMsg {

    /**
     * The remapped events of the last triggering timestamp
     */
    protected ArrayList<clMidiEvent> inEvents = new ArrayList<clMidiEvent>();
    protected Map<Integer, itValueGiver> givers = new HashMap<Integer, itValueGiver>();
    /**
     * The actually available value givers (per trigger message)
     */
    protected itValueGiver[] arrGivers;
    protected itValueGiver[] origGivers; // to test availability, whatever source
    protected clValueGiverMemory lastGiversValues = null;

    /**
	Constructor
	@param parent The parent container
	@param id The unique Id
	@exception RegisteringException, IllegalArgumentException if the module cannot be registered
	*/

    public clModuleAbstractMidiTool(clModules parent, long id) throws IllegalArgumentException, RegisteringException {
        super(parent, id);
        // setProducedMsg(this) passes the self check above; any other argument would throw here.
        setExporting(true);
        setProducedMsg(this);
        initGivers();
    }

    protected void initGivers() {
        givers.put(itValueGiver.TYPE_NOTE, new clModuleAbstract.clAbstractModuleValueGiver(this, itValueGiver.TYPE_NOTE) {

            public float _getValue(long now) throws NeverTriggeredTriggerException, UnavailableValueGiverException {
                // A type the source does not provide throws rather than giving a value.
                if (origGivers[itValueGiver.TYPE_NOTE] == null) {
                    throw new UnavailableValueGiverException();
                }
                return clModuleAbstractMidiTool.this._getValueGiver(now, itValueGiver.TYPE_NOTE);
            }
        });

        givers.put(itValueGiver.TYPE_VELOCITY, new clModuleAbstract.clAbstractModuleValueGiver(this, itValueGiver.TYPE_VELOCITY) {

            public float _getValue(long now) throws NeverTriggeredTriggerException, UnavailableValueGiverException {
                if (origGivers[itValueGiver.TYPE_VELOCITY] == null) {
                    throw new UnavailableValueGiverException();
                }
                return clModuleAbstractMidiTool.this._getValueGiver(now, itValueGiver.TYPE_VELOCITY);
            }
        });

        givers.put(itValueGiver.TYPE_CHANNEL, new clModuleAbstract.clAbstractModuleValueGiver(this, itValueGiver.TYPE_CHANNEL) {

            public float _getValue(long now) throws NeverTriggeredTriggerException, UnavailableValueGiverException {
                if (origGivers[itValueGiver.TYPE_CHANNEL] == null) {
                    throw new UnavailableValueGiverException();
                }
                return clModuleAbstractMidiTool.this._getValueGiver(now, itValueGiver.TYPE_CHANNEL);
            }
        });

        givers.put(itValueGiver.TYPE_BASEVALUE, new clModuleAbstract.clAbstractModuleValueGiver(this, itValueGiver.TYPE_BASEVALUE) {

            public float _getValue(long now) throws NeverTriggeredTriggerException, UnavailableValueGiverException {
                if (origGivers[itValueGiver.TYPE_BASEVALUE] == null) {
                    throw new UnavailableValueGiverException();
                }
                return clModuleAbstractMidiTool.this._getValueGiver(now, itValueGiver.TYPE_BASEVALUE);
            }
        });
    }

    protected float _getValueGiver(long now, int type) {
        // Until a trigger has produced at least one remapped message there are no values to give.
        if (lastGiversValues == null) {
            throw new NeverTriggeredTriggerException();
        }
        return lastGiversValues._getValue(type);
    }

    /**
	Tells the produced message
	@param msg The produced message
	@throws RegisteringException if this cannot be set
	*/
    public void setProducedMsg(itOutMsg msg) throws RegisteringException {
        // Only this module itself is accepted as its produced message; anything else throws.
        if (this.equals(msg) == false) {
            throw new RegisteringException("Cannot set the output of this module. It is its own output message.");
        }
        super.setProducedMsg(msg);
    }

    /**
	Modifies the module this message belongs to
	@param module The module
	@throws RegisteringException if this cannot be set
	*/
    public void setProducer(itOutable module) throws RegisteringException {
        // Only this module itself is accepted as producer; nothing is stored.
        if (this.equals(module) == false) {
            throw new RegisteringException("Cannot set the module of this message. It is its own module.");
        }
    }

    /**
	Gets the module this message belongs to
	@return The module
	*/
    public itOutable getProducer() {
        return this;
    }

    /**
	This module does not provide any runtime value
	@param now The timestamp at which the value is requested
	@throws IllegalArgumentException always
	@see #_giveValue(long,int)
	*/
    public float _giveValue(long now) {
        throw new IllegalArgumentException("clModulePiano does not provide any runtime value");
    }

    /**
	This module does not provide any runtime value
	@param now The timestamp at which the value is requested
	@param valueindex The value index at which to get the value, starting at 0
	@throws IndexOutOfBoundsException always
	@see #_giveValue(long)
	*/
    public float _giveValue(long now, int valueindex) throws IndexOutOfBoundsException {
        throw new IndexOutOfBoundsException("clModulePiano does not provide any runtime value");
    }

    /**
	* Not supported; setSource should be used instead
	*/
    public void setTriggerMessage(itTriggerMsg message) throws Exception {
        // Only null is accepted; it clears nothing here.
        if (message != null) throw new IllegalArgumentException("For clModuleAbstractMidiTool, setSource should be used instead");
    }

    public void setSource(itMidiProducer newSource) throws Exception {
        // A null source is accepted and clears the trigger.
        if (newSource != null && !(newSource instanceof itTriggerMsg)) {
            throw new RegisteringException("The source should be a valid trigger message");
        }
        super.setTriggerMessage((itTriggerMsg) newSource);
    }

    protected void buildGiversForSource() {
        // With no source, no givers are offered.
        this.arrGivers = itValueGiver.noGivers;
        if (this.origGivers == null) {
            // origGivers is indexed by value type, so source giver types must be 0 to 3.
            this.origGivers = new itValueGiver[4];
        }
        this.origGivers[0] = null;
        this.origGivers[1] = null;
        this.origGivers[2] = null;
        this.origGivers[3] = null;
        if (trigger == null) {
            return;
        }
        itValueGiver[] vgs = trigger.getTriggerValueGivers();
        int l = vgs.length;
        arrGivers = new itValueGiver[l];
        for (int i = 0; i < l; i++) {
            // Each source giver is replaced by this module's giver of the same type, which reads
            // the remapped values; a type missing from the map gives a null entry.
            arrGivers[i] = givers.get(vgs[i].getValueType());
            origGivers[vgs[i].getValueType()] = vgs[i];
        }
    }

    public itMidiProducer getSource() {
        return (itMidiProducer) trigger;
    }

    public itValueGiver[] getTriggerValueGivers() {
        return arrGivers;
    }

    public itValueGiver getTriggerValueGiver(int type) {
        // The type must be 0 to 3; only types the source provides are answered.
        if (origGivers[type] != null) {
            return givers.get(type);
        }
        return null;
    }

    /**
	Stores corresponding midi event that has been transmitted to the module
	@param msg The emitted message by the midi input
	@param now The timestamp
	*/
    public void _Trigger(itRuntimeMsg msg, long now) {
        if (msg instanceof clMidiMsg == false) {
            throw new IllegalArgumentException("Midi modules can only be triggered by midi messages");
        }
        if (this.available == false) {
            return;
        }
        // Events are cleared only when a later timestamp arrives, so several triggers at the same
        // timestamp add up in inEvents.
        if (now > this.lastTriggeredTimestamp) {
            this.inEvents.clear();
        }//cleaning up

        // When the parent refuses the message, nothing is remapped and the events of this
        // timestamp are left as they are.
        boolean we_dit_it = super._Trigger_and_sayIsOk(msg, now);
        if (we_dit_it == false) {
            return;
        }

        //Now, applying the custom behavior
        try {
            clMidiMsgFull[] treated = remap(now, (clMidiMsgFull) msg);
            if (treated != null && treated.length > 0) {
                for (clMidiMsgFull out : treated) {
                    this.inEvents.add(new clMidiEvent(out, now));
                }
                // The exposed note, velocity and channel values come from the first remapped
                // message only; an empty or null remap keeps the previous ones.
                this.lastGiversValues = new clValueGiverMemory(now, trigger, treated[0]);
            }
        } catch (MidiDefinitionParseException ex) {
            ATVSTECentral.logger().log2.println(GenericException.FormatMessage("Could not transform message because ", ex));
        }
    }

    /**
	* Override this function to perform specific actions on midi messages.
	* @return null if the message(s) could not be triggered. It is possible that this
	* module send more than one message, another type of message and even
	* to send no message, even if it matched with a trigger
	*/
    protected abstract clMidiMsgFull[] remap(long now, clMidiMsgFull msg) throws MidiDefinitionParseException;

    /**
	Checks if the messaage matches the trigger message of this module
	@param now The timestamp
	@param msg The message
	@return The remapped messages of the stored events, or null if there are none
	*/
    public itRuntimeMsg[] _canTrigger(long now, itExternalRuntimeMessage msg) {
        if (this.available == false) {
            return null;
        }
        if (trigger == null) {
            return null;
        }
        // Only a null message gets an answer; any non-null message yields null.
        if (msg != null) {
            return null;
        }
        // Stored events are only reported at the timestamp they were triggered; any later
        // timestamp yields null.
        if (now > lastTriggeredTimestamp) {
            return null;
        }
        if (inEvents == null || inEvents.size() == 0) {
            return null; //means nothing to do
        }

        //Now, applying the custom behavior
        List<clMidiMsgFull> list = new ArrayList<clMidiMsgFull>();
        // Stored events are remapped again on each query, so a remap error is logged and skips
        // only that event.
        for (clMidiEvent e : this.inEvents) {
            clMidiMsgFull o = e.message;
            try {
                clMidiMsgFull[] treated = remap(now, o);
                if (treated != null) {
                    for (clMidiMsgFull out : treated) {
                        list.add(out);
                    }
                }
            } catch (MidiDefinitionParseException ex) {
                ATVSTECentral.logger().log2.println(GenericException.FormatMessage("Failed to remap triggering message", ex));
            }
        }
        return list.size() > 0 ? list.toArray(new clMidiMsgFull[0]) : null;
    }

    /**
	Bypasses all modules until the final and corresponding message is reached
	@return The 'real' trigger message that will be triggered, in chain
	*/
    public itTriggerMsg getRealTriggerMsg() {
        return this.trigger;
    }

    public Collection<clMidiEvent> _Complete(long now) {
        if (now > this.lastTriggeredTimestamp) {
            this.inEvents.clear();
        }//cleaning up
        // A shallow copy is returned, so a caller keeps its list when inEvents is cleared at the
        // next timestamp.
        return (List<clMidiEvent>) inEvents.clone();
    }

    /**
	Tells if a message is currently emittable
	@param msg The message
	@return true If the message is currently emittable, false if not
	*/
    public abstract boolean _isCompatibleOut(clMidiMsgFull msg);

    /**
	* ReInitializes this module.
	*/
    public void ReInitialize(long now) {
        this.inEvents.clear();
        // Clearing the last values makes the value givers throw until the next trigger.
        this.lastGiversValues = null;
        super.ReInitialize(now);
    }

    protected void FillFromXML(Element elModule, DefaultEnsemble ensemble, List<Exception> warnings) throws LoadException {
        Element elSource = (Element) elModule.getElementsByTagName("source").item(0);
        if (elSource != null) {
            Element elMessage = (Element) elSource.getElementsByTagName("message").item(0);
            try {
                itMessage message = clModuleAbstract.GetMessageFromXML(DefaultMessageConstructor.CONTEXTRECEIVABLE, elMessage, ensemble, warnings);
                itMidiProducer mp = null;
                // A source module that is not a producer itself is accepted through its produced
                // message.
                if (message instanceof itMidiProducer) {
                    mp = (itMidiProducer) message;
                } else if (message instanceof itOutable) {
                    itOutMsg out = ((itOutable) message).getProducedMsg();
                    if (out instanceof itMidiProducer) {
                        mp = (itMidiProducer) out;
                    }
                }
                if (mp != null) {
                    this.setSource(mp);
                } else {
                    warnings.add(new LoadException("Unvalid midi tool source: " + message));
                }

            } catch (Exception ex) {
                warnings.add(new LoadException("Cannot add source message", ex));
            }
        }
        super.FillFromXML(elModule, ensemble, warnings);
    }

    public Node DescribeAsXML_Full(Document doc) {
        Node node = super.DescribeAsXML_Full(doc);
        Element element = (Element) node;
        Node elTrigger = element.getElementsByTagName("trigger").item(0);
        // The trigger element is replaced by a source element holding the same message.
        if (elTrigger != null) element.removeChild(elTrigger); // the source stands for the trigger
        if (this.trigger != null) {
            Element el2 = doc.createElement("source");
            // The owning module is written when known, else the trigger message itself.
            el2.appendChild(outableModule != null ? outableModule.DescribeAsXML(doc) : this.trigger.DescribeAsXML(doc));
            element.appendChild(el2);
        }
        return element;
    }

    /**
	Computes the value at the nth timestamp; this module always gives 0
	@param now The timestamp at which we want the value
	@return The value at this newest timestamp
	@throws NeverTriggeredTriggerException from the parent computation
	*/
    protected float _computeValue(long now) throws NeverTriggeredTriggerException {
        super._computeValue(now);
        // This module's value is always 0; the parent call still runs first for its own checks.
        this.value = 0f;
        this.lastComputedTime = now;
        return this.value;
    }
}
