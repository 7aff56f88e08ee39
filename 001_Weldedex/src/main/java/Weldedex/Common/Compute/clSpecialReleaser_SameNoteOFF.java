package Weldedex.Common.Compute;

import Weldedex.Common.Misc.ATVSTECentral;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A releaser which waits for the opposite message of the last received
 * trigger
 * <p>
 * That means that if your trigger is a note on, your releaser will be the
 * corresponding note off
 * 
 */
public class clSpecialReleaser_SameNoteOFF extends clSpecialReleaser {

    /**
     * Indicates whether this releaser is willing to have certain message as
     * its trigger: the trigger must be able to provide an opposite message.
     * This is called when setting the trigger for this releaser.
     */
    public void willWorkWhenTriggeredBy(itTriggerMsg trigger) throws Exception {
	// The parent check runs first. A failing opposite-message check becomes a
	// RegisteringException.
	super.willWorkWhenTriggeredBy(trigger);

	boolean ok = false;
	try {
	    ok = trigger.getRealTriggerMsg().checkCanGetOppositeMessage();
	} catch (Exception ex) {
	    throw new RegisteringException(ex);
	}
	if (!ok)
	    throw new RegisteringException("This trigger does not provide an opposite message");
    }

    public void TriggerPerformed(TriggeredEvent e) {
	// the message to check is the opposite message of the received trigger
	itRuntimeMsg full = null;
	try {
	    // If no opposite can be built, full stays null and that null is stored as the waited
	    // releaser.
	    full = (itRuntimeMsg) e.getTrigger().getOppositeMessage();
	} catch (MidiDefinitionParseException ex) {
	    // full stays null
	    ATVSTECentral.logger().log1.println(
		    GenericException.FormatMessage(
			    "Failed to make a releaser msg for this received message : "
				    + e.getTrigger().toString(), ex));
	}
	this._storeWaitedReleaser(e, full);

	// wait for the check only when the designed trigger differs from its
	// real trigger and the real trigger is compatible with the opposite
	// message
	itTriggerMsg rt = this.DesignedTrigger.getRealTriggerMsg();
	// The equals test runs first, so _isCompatible is skipped when the designed trigger is its own
	// real trigger.
	this._waitForCheckReleaser = !this.DesignedTrigger.equals(rt) && rt._isCompatible(full);
    }

    public itReleaseMsg _getSpecificWaitedForReleaser() {
	// This is the releaser stored for the last trigger, because it depends on the received
	// message. It is null if no opposite message could be built.
	return this._WaitedReleaser;
    }

    // / <summary>
    // / Returns the XML export of this object
    // / </summary>
    public Node DescribeAsXML(Document doc) {
	Element elMessage = (Element) super.DescribeAsXML(doc);
	elMessage.setAttribute("mode", "sameopposed");

	return elMessage;
    }

    public String toString() {
	return "Special Releaser: last trigger's Note Off";
    }
}
