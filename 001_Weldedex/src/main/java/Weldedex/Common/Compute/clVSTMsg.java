/*
 * Represents one VST plugin parameter, identified by a zero-based index, as both a value giver and
 * a message that can be received at runtime. Incoming messages of the same type and index are
 * scaled by factor and offset into a stored value. Each stored value carries its timestamp so that
 * older updates are dropped. _getRawValue reverses the scaling for output. The XML form keeps only
 * the index, which loading resolves back to the ensemble's existing instance.
 */
package Weldedex.Common.Compute;

import Weldedex.Common.Misc.ATVSTECentral;

import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class clVSTMsg implements itValueGiver, itReceivableAtRuntime {

    private itValueGiver[] ThisAsATriggerValueGiverArray = new itValueGiver[] { this };

    private int index;
    /**
     * By default a received value from 0 to 1 is stored as 0 to 127; setFactor changes both, and
     * it rejects a factor of 0 because _getRawValue divides by it.
     */
    private float factor = 127;
    private float offset = 0;

    protected float _value;
    protected long _lastValueTimestamp;
    
    private DefaultEnsemble ensemble;

    public clVSTMsg(DefaultEnsemble ensemble , int index) {
	this._value = 0F;
	// Long.MIN_VALUE lets the first update at any time pass the staleness checks in _setValue and
	// _informHasBeenReceived; ReInitialize restores it.
	this._lastValueTimestamp = Long.MIN_VALUE;
	
	this.index = index;
	this.ensemble = ensemble;
    }

    public itValueGiver[] getTriggerValueGivers() {
	return this.ThisAsATriggerValueGiverArray;
    }

    public itValueGiver getTriggerValueGiver(int type) {
	if (type != itValueGiver.TYPE_BASEVALUE)
	    return null;
	return this;
    }

    public itMessage getParentMessage() {
	return this;
    }

    public int getValueType() {
	return itValueGiver.TYPE_BASEVALUE;
    }

    public float _getValue(long now) {
	return this._value;
    }

    public boolean _isAvailable(long now) {
	// value is available in any circumstances
	return true;
    }
    
    public float _getRawValue(long now) {
	// Undoes the scaling applied on receipt and clamps the result to 0..1: with factor 127 and
	// offset 0, a stored 63.5 gives 0.5, and a stored 200 gives about 1.57, which is clamped to 1.
	float v = (this._value - this.offset) / this.factor;
	if ( v < 0 )
	    return 0F;
	else if ( v > 1 )
	    return 1F;
	return v;
    }

    public void _setValue(long now, float value) {
	// An update stamped earlier than the last accepted one is ignored, while an equal timestamp
	// still overwrites the value.
	if (now < this._lastValueTimestamp)
	    return;
	this._value = value;
	this._lastValueTimestamp = now;
    }

    public void _informHasBeenReceived(long now, itExternalRuntimeMessage source) {
	if (now < this._lastValueTimestamp)
	    return;
	// Only another clVSTMsg with the same index is compatible, so other message types never change
	// this value.
	if (!this._isCompatible(source))
	    return;
	// With the default factor and offset, a received base value of 0.5 is stored as 0.5 * 127 + 0
	// = 63.5.
	this._value = source._giveValue(now, itValueGiver.TYPE_BASEVALUE) * this.factor + this.offset;
	this._lastValueTimestamp = now;
    }

    public itExternalRuntimeMessage _returnLastReceivedMessage() {
	return null;
    }

    public int index() {
	return this.index;
    }

    public boolean checkCanGetOppositeMessage() {
	return false;
    }

    public itMessage getOppositeMessage() throws MidiDefinitionParseException {
	return null;
    }

    public String toString() {
	// The label is one-based, so index 0 reads as Parameter 1; the XML id stays zero-based.
	return "Parameter " + (this.index + 1);
    }

    public String getLabel() {
	StringBuffer sb = new StringBuffer("Parameter ").append(this.index + 1).append(": ");
	boolean used = false;
	
	// Builds, for example, "Parameter 3: Automation for X, Y" from the labels of each automatable
	// using this message, or "Parameter 3: unused" when the set is empty.
	Set<itAutomatable> autos = ensemble.automations.getAutomatedParams(this);
	if ( autos.size() != 0 ) {
	    used = true;
	    StringBuffer sb2 = null;
	    for (itAutomatable automation : autos) {
		if ( sb2 == null )
		    sb2 = new StringBuffer("Automation for ");
		else
		    sb2.append(", ");
		sb2.append(ATVSTECentral.Descriptor().getMessageLabel(automation));
	    }
	    
	    sb.append(sb2);
	}
	
	if (!used) {
	    sb.append("unused");
	}
	return sb.toString();
    }

    public boolean equals(Object o) {
	if (o == null)
	    return false;
	// A non-null argument that is not itComparable raises ClassCastException instead of returning
	// false; otherwise equality depends on the index alone.
	if (!(o instanceof itComparable))
	    throw new ClassCastException("Only recognized messages can be compared: " + this.getClass().getName()
		    + " - " + o.getClass().getName());
	if (!(o instanceof clVSTMsg))
	    return false;
	return (this.index == ((clVSTMsg) o).index);
    }

    public int compareTo(itComparable o) {
	if (o == null)
	    return 1;
	else if (!(o instanceof clVSTMsg))// different type: order by class name
	    return this.getClass().getName().compareTo(o.getClass().getName());

	int oi = ((clVSTMsg) o).index;

	if (this.index < oi)
	    return -1;
	else if (this.index == oi)
	    return 0;
	else
	    return 1;
    }

    public void ReInitialize(long now) {
	this._value = 0F;
	this._lastValueTimestamp = Long.MIN_VALUE;
    }

    public boolean _isCompatible(itRuntimeMsg message) {
	if (!(message instanceof clVSTMsg))
	    return false;
	return ((clVSTMsg) message).index == this.index;
    }

    // / <summary>
    // / Returns the XML export of this object
    // / </summary>
    public Node DescribeAsXML(Document doc) {
	// <valuegiver type="...">
	// <message type="vst" id="{index}" />
	// </valuegiver>

	Element elVG = doc.createElement("valuegiver");
	elVG.setAttribute("type", Integer.toString(this.getValueType()));

	Element elMessage = doc.createElement("message");
	elMessage.setAttribute("type", "vst");
	elMessage.setAttribute("id", Integer.toString(this.index));
	elVG.appendChild(elMessage);

	return elVG;
    }

    // / <summary>
    // / Returns the vst message corresponding to the provided node
    // / </summary>
    public static clVSTMsg CreateFromXML(Element elMessage,DefaultEnsemble ensemble, List<Exception> warnings) throws LoadException {
	if ( "message".equals(elMessage.getTagName()) && "vst".equals(elMessage.getAttribute("type")) ) {
	    int index;
	    try {
		index = Integer.parseInt(elMessage.getAttribute("id"));
	    } catch ( NumberFormatException ex ) {
		throw new LoadException("Cannot read id from the midi message" , ex);
	    }
	    
	    // vst messages are not created here, they are taken from the ensemble's list
	    
	    try {
		// The id indexes the ensemble's existing list, so the result is the instance the rest of
		// the ensemble already holds; an out-of-range id becomes a LoadException.
		return ensemble.vstmsgs.get(index);
	    } catch ( IndexOutOfBoundsException ex ) {
		throw new LoadException("Unknown vst message" , ex);
	    }
	} else {
	    throw new LoadException("This message cannot be loaded as a vst message");
	}
    }
    
    /**
     * Defines the factor and offset applied to received values. The stored
     * value is {@code received * factor + offset}, and {@link #_getRawValue(long)}
     * reverses it into a value clamped between 0 and 1.
     * @param factor The factor, must not be 0.
     * @param offset The offset.
     * @throws IllegalArgumentException if factor is 0.
     */
    public void setFactor(float factor , float offset) throws IllegalArgumentException {
	if (factor == 0)
	    throw new IllegalArgumentException("The factor a cannot be equal to 0");
	this.factor = factor;
	this.offset = offset;
    }
}
