package Weldedex.Common.Compute;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A releaser which waits for a message equivalent to the real trigger message
 * of its designed trigger.
 */
public class clSpecialReleaser_Equivalent extends clSpecialReleaser {

    /**
     * The waited releaser is the designed trigger's real trigger message, not the received
     * message, so it is the same for every trigger.
     */
    public void TriggerPerformed(TriggeredEvent e) {
	this._storeWaitedReleaser(e, this.DesignedTrigger.getRealTriggerMsg());
    }

    public itReleaseMsg _getSpecificWaitedForReleaser() {
	return null;
    }

    // / <summary>
    // / Returns the XML export of this object
    // / </summary>
    public Node DescribeAsXML(Document doc) {
	// The parent builds the element; this subclass only adds its mode.
	Element elMessage = (Element) super.DescribeAsXML(doc);
	elMessage.setAttribute("mode", "equivalent");

	return elMessage;
    }

    public String toString() {
	return "Special Releaser: equivalent as trigger";
    }
}
