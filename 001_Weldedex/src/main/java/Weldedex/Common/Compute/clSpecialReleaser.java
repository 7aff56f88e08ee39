/*
 * Release message that waits for the same message that last triggered its owner. A trigger
 * property change validates and adopts a new designed trigger. Each TriggerPerformed stores the
 * received trigger, in a releasable form, as the awaited releaser together with its time.
 * _canRelease answers release requests made after that time. It either matches the incoming
 * message directly or, when the designed trigger differs from its real trigger, asks the real
 * trigger which messages it would release with. Subclasses are chosen from the mode attribute in
 * XML.
 */
package Weldedex.Common.Compute;

import Weldedex.Common.Misc.ATVSTECentral;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class clSpecialReleaser implements itReleaseMsg, PropertyChangeListener, TriggerPerformedListener {

	/**
	 * Set only through a trigger property change; it must be set before any trigger event, since
	 * _storeWaitedReleaser dereferences it.
	 */
	protected itTriggerMsg DesignedTrigger = null;
	protected itReleaseMsg _WaitedReleaser = null;
	protected boolean _waitForCheckReleaser;
	protected long LastTriggeredTimestamp = 0;


	// the only watched property is the configured trigger
	public void propertyChange(PropertyChangeEvent e){
		// A trigger that fails willWorkWhenTriggeredBy leaves the previous trigger in place and
		// surfaces as a runtime exception; an accepted one drops the stored releaser.
		if("trigger".equals(e.getPropertyName())){
				try {
					itTriggerMsg newMessage = (itTriggerMsg)e.getNewValue();
					willWorkWhenTriggeredBy(newMessage);
					this.DesignedTrigger = newMessage;
					this._WaitedReleaser = null;
				} catch (Exception ex) {
					throw new GenericRuntimeException("You cannot use this new trigger definition", ex);
				}
		}
	}

	
	public void TriggerPerformed(TriggeredEvent e) {
		_storeWaitedReleaser(e, e.getTrigger());
	}


	protected final void _storeWaitedReleaser(TriggeredEvent e, itMessage full){
		itReleaseMsg r = null;
		// Release messages are used as they are and plain MIDI messages are wrapped in
		// clMidiMsgReceivable. Any other message is logged and leaves the previous releaser and
		// timestamp untouched.
		if(full instanceof itReleaseMsg) r = (itReleaseMsg)full;
		else if(full instanceof clMidiMsgReceivable) r = (itReleaseMsg)full;
		else if(full instanceof clMidiMsg) {
			try {
				r = new clMidiMsgReceivable((clMidiMsg)full);
			} catch (MidiDefinitionParseException ex) {
				ATVSTECentral.logger().log1.println(GenericException.FormatMessage("Failed to make a releaser msg for this received message : " + e.getTrigger().toString(), ex));
			}
		}
		else{
			ATVSTECentral.logger().log1.println("Don't how to make a releaser msg for this received message.");
			return ;
		}
		// If the MIDI conversion failed, r is still null here, so the stored releaser is cleared
		// while the timestamp still moves on.
		_WaitedReleaser = r;
		LastTriggeredTimestamp = e.getWhen();
		itTriggerMsg rt = DesignedTrigger.getRealTriggerMsg();
		// Check mode applies when the designed trigger is not equal to what getRealTriggerMsg
		// returns for it.
		_waitForCheckReleaser = ! DesignedTrigger.equals(rt);
		ATVSTECentral.logger().log3.println("xxx "+toString()+" will store "+e.getTrigger().toString() +" as release");

	}

	public final boolean _isCompatible(itRuntimeMsg m)  throws ClassCastException
	{
		// With nothing stored, no message is compatible.
		boolean c = _WaitedReleaser != null ?
				_WaitedReleaser._isCompatible(m):
				false;

		ATVSTECentral.logger().log4.println("   Comparing received message "+ m.toString()+" with expected message "+(_WaitedReleaser != null ? _WaitedReleaser.toString() : "null")+", Result: " + (c ? "" : "not ") + "compatible");

		return c;
	}


	/**
	 * Returns null when no release is possible, otherwise a one-element array holding the message
	 * to release with. It requires a stored releaser and a now strictly after the last trigger.
	 */
	public itRuntimeMsg[] _canRelease(long now, itExternalRuntimeMessage msg)
	{
			// a trigger request a release, but we were just triggered: so no.
			// if we are not yet waiting fo a release, so no
			// we can release only if the currently received release feet the waited release
			if(_WaitedReleaser != null
					&& now > LastTriggeredTimestamp)
			{

				// timer case
				//                  ========
				// we are launched by the ReceivedEngine, we check with the trigger's value giver what should be sent (trigger might be a timer)
				if(_waitForCheckReleaser){
					// In check mode an external message never releases; only a call with a null
					// message polls the designed trigger.
					if(msg != null) return null; // timer
					// Example: if the designed trigger offers messages A and B and only B matches
					// the stored releaser, the result is {B}; the first match wins.
					itRuntimeMsg[] r = ((itReleaseMsg)DesignedTrigger)._canRelease(now, null);
					ATVSTECentral.logger().log4.print("\nvvv"+toString()+" is heard.");
					if(r!=null){
						ATVSTECentral.logger().log4.print("The GenericTrigger will release with ");
						for(int i=0;i<r.length; i++){
							ATVSTECentral.logger().log4.print((i>0 ? ", " : "")+r[i].toString());
							if(_WaitedReleaser._isCompatible(r[i])){
								ATVSTECentral.logger().log4.println(" => This one suits me, I can release too !");
								itRuntimeMsg[] r2 = new itRuntimeMsg[1];
								r2[0] = r[i];
								return r2;
							}
						}
						ATVSTECentral.logger().log4.print(". None suits me. ");
					}
					ATVSTECentral.logger().log4.println("The GenericTrigger can not release with a suitable releaser, thus so am I");
					return null;
				}
				// live case
				//                  ========
				// we are launched by the ReceivedEngine
				else{
					// In live mode the received message is passed straight back when it matches.
					if (_WaitedReleaser._isCompatible(msg)) {
						itRuntimeMsg[] r2 = new itRuntimeMsg[1];
						r2[0] = msg;
						return r2;
					}
					return null;
				}


			}
			ATVSTECentral.logger().log4.println("\nvvv"+toString()+" is heard but cannot release now (" +
					(_WaitedReleaser == null ? "no specific trigger" : "") + "- " +
					(now <= LastTriggeredTimestamp ? "just or not yet triggered" : "") + ")");
			return null;
	}

	@Override
	public void willWorkWhenTriggeredBy(itTriggerMsg trigger) throws Exception {		if(trigger == null) throw new GenericException("The trigger cannot be (none)");
		// The check runs on the real trigger, since that is what produces the messages later
		// reused as releasers.
		itTriggerMsg realTrigger = trigger.getRealTriggerMsg();
		if(! (realTrigger instanceof itReleaseMsg)) throw new RegisteringException("Special Releasers require triggers able to act also as releaser. This trigger doesn't meet this requirement.");
		// A beat-time trigger that does not repeat is refused, because it could never occur again
		// to serve as a release.
		if(realTrigger instanceof clBeatTimeMsg && ! ((clBeatTimeMsg)realTrigger).isRepeated()) throw new GenericException("This trigger occurs only once and would therefore not be able to act as releaser after being triggered");
	}

	public itReleaseMsg _getSpecificWaitedForReleaser() {
		return _WaitedReleaser;
	}

	// XML
	public Node DescribeAsXML(Document doc) {
		// The base description records the mode as same; CreateFromXML maps same, equivalent,
		// sameopposed and equivalentopposed to their own subclasses.
		Element elMessage = doc.createElement("message");
		elMessage.setAttribute("type", "specialreleaser");
		elMessage.setAttribute("mode", "same");
		return elMessage;
	}

	public static clSpecialReleaser CreateFromXML(Element elMessage, DefaultEnsemble ensemble, List<Exception> warnings) throws LoadException {

		// Only a message element typed specialreleaser is accepted, and an unknown mode also
		// raises LoadException.
		if(!"message".equals(elMessage.getTagName())
				|| !"specialreleaser".equals(elMessage.getAttribute("type")))
			throw new LoadException("This message cannot be loaded as a message");

		// load mode
		String mode = elMessage.getAttribute("mode");
		if("same".equals(mode)) {
			return new clSpecialReleaser_Same();
		}
		if("equivalent".equals(mode)) {
			return new clSpecialReleaser_Equivalent();
		}
		if("sameopposed".equals(mode)) {
			return new clSpecialReleaser_SameNoteOFF();
		}
		if("equivalentopposed".equals(mode)) {
			return new clSpecialReleaser_EquivalentNoteOff();
		}

		throw new LoadException("Unknown specialreleaser mode "+(mode != null ? "\""+mode+"\"" : "null"));

	}

	/**
	 * These give fixed answers: no opposite message and no value givers.
	 */
	public boolean checkCanGetOppositeMessage() {return false;}
	public itMessage getOppositeMessage() throws MidiDefinitionParseException {return null;}
	public itValueGiver[] getTriggerValueGivers() {return itValueGiver.noGivers;}
	public itValueGiver getTriggerValueGiver(int type) {return null;}
	public int compareTo(itComparable o) throws ClassCastException {

		// Different subclasses are ordered by class name. Within one class a null designed trigger
		// sorts first and two nulls are equal; otherwise the designed triggers decide.
		if(!this.getClass().equals(o.getClass())) return this.getClass().getName().compareTo(o.getClass().getName());

		if(this.DesignedTrigger == null && ((clSpecialReleaser)o).DesignedTrigger == null) return 0;
		if(this.DesignedTrigger == null) return -1;
		return this.DesignedTrigger.compareTo(((clSpecialReleaser)o).DesignedTrigger);
	}

	public void ReInitialize(long now) {
		_WaitedReleaser = null;
		// Setting the timestamp to now keeps _canRelease refusing until a strictly later time.
		LastTriggeredTimestamp = now;
	}

	@Override
	public String toString() {
		return "Specific Releaser: last received trigger";
	}

}
