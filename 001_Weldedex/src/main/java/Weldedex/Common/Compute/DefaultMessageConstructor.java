package Weldedex.Common.Compute;

import org.w3c.dom.Element;

/**
 * Maps a message type code, plus a context for MIDI, to the message class that represents it.
 * Context codes are sequential values compared with ==, not bit flags, so they cannot be combined.
 */
public class DefaultMessageConstructor implements itMessageConstructor
{
	// <message> types ---------------------------------------------------------------------------------------------->
	/**
	 * Code of the "MIDI" message
	 * This might be used by implementers of itMessageConstructor <br/>
	 * This class will see <code>String MESSAGEMIDI</code> coded Message types as being clMidiMsgReceivable if the context is that of a trigger/watched/releaser message
	 * or clMidiMsgAutomation if the context is that of an automation, or clMidiMsgOut if the context is that of an output message <br/>
	 * As such, beware to use a proper context to get the sought class when using the method getClassForType(int context, Element elMessage)
	 * @see #getClassForType(int, String)
	 * @see #getClassForType(int, Element)
	 */
	public static final String MESSAGEMIDI = "midi";
	/**
	 * Code of the "BEAT" message <br/>
	 * This will be translated into a clBeatTimeMsg object
	 * @see #getClassForType(int, String)
	 * @see #getClassForType(int, Element)
	 */
	public static final String MESSAGEBEAT = "beat";
	/**
	 * Code of the "TIME" message <br/>
	 * This will be translated into a clBeatTimeMsg object
	 * @see #getClassForType(int, String)
	 * @see #getClassForType(int, Element)
	 */
	public static final String MESSAGETIME = "time";
	/**
	 * Code of the "VST" message <br/>
	 * This will be translated into a clVSTMsg object
	 * @see #getClassForType(int, String)
	 * @see #getClassForType(int, Element)
	 */
	public static final String MESSAGEVST = "vst";
	/**
	 * Code of the "MODULE" message <br/>
	 * This will be translated into a clModuleAbstract object
	 * @see #getClassForType(int, String)
	 * @see #getClassForType(int, Element)
	 */
	public static final String MESSAGEMODULE = "module";
	/**
	 * Code of the "CONSTANT" message
	 */
	public static final String MESSAGECONSTANT = "cst";
	/**
	 * Code of the "SPECIAL RELEASER" message <br/>
	 * This will be translated into a clSpecialReleaser object
	 * @see #getClassForType(int, String)
	 * @see #getClassForType(int, Element)
	 */
	public static final String MESSAGESPECIALRELEASER = "specialreleaser";
	
	//Messages Context--------------------------------------------------------------------------------
	/**
	 * The code for context of a trigger
	 * @see #getClassForType(int, String)
	 * @see #getClassForType(int, Element)
	 */
	public static final int CONTEXTTRIGGER = 0x1;
	/**
	 * The code for context of a releaser
	 * @see #getClassForType(int, String)
	 * @see #getClassForType(int, Element)
	 */
	public static final int CONTEXTRELEASER = 0x2;
	/**
	 * The code for context of an output
	 * @see #getClassForType(int, String)
	 * @see #getClassForType(int, Element)
	 */
	public static final int CONTEXTOUT = 0x3;
	/**
	 * The code for context of an automation
	 * @see #getClassForType(int, String)
	 * @see #getClassForType(int, Element)
	 */
	public static final int CONTEXTAUTOMATION = 0x4;
	/**
	 * The code for context of a watched
	 * @see #getClassForType(int, String)
	 * @see #getClassForType(int, Element)
	 */
	public static final int CONTEXTRECEIVABLE = 0x5;
	
	/**
	 * @see itMessageConstructor#getClassForType(int, String)
	 */
	public Class<? extends itMessage> getClassForType(int context, String type) throws IllegalArgumentException
	{
		// Only "midi" depends on the context. The other types ignore it, so any int is accepted
		// with them. A null or unknown type throws IllegalArgumentException, and "beat" and "time"
		// share one class.
		if (MESSAGEMIDI.equals(type))
		{
			// Trigger, watched and releaser contexts all receive MIDI the same way, so they share
			// one class.
			if (context == CONTEXTTRIGGER) return clMidiMsgReceivable.class;
			if (context == CONTEXTRECEIVABLE) return clMidiMsgReceivable.class;
			if (context == CONTEXTRELEASER) return clMidiMsgReceivable.class;
			if (context == CONTEXTOUT) return clMidiMsgOut.class;
			if (context == CONTEXTAUTOMATION) return clMidiMsgAutomation.class;
			throw new IllegalArgumentException("Unknown context");
		}
		else if (MESSAGEBEAT.equals(type)) return clBeatTimeMsg.class;
		else if (MESSAGETIME.equals(type)) return clBeatTimeMsg.class;
		else if (MESSAGEMODULE.equals(type)) return clModuleAbstract.class;
		else if (MESSAGEVST.equals(type)) return clVSTMsg.class;
		else if (MESSAGESPECIALRELEASER.equals(type)) return clSpecialReleaser.class;	
		else throw new IllegalArgumentException("Unknown message type");
	}

	/**
	 * @see itMessageConstructor#getClassForType(int, Element)
	 */
	public Class<? extends itMessage> getClassForType(int context, Element elMessage) throws IllegalArgumentException
	{
		// The tag match is exact and case-sensitive.
		if (!"message".equals(elMessage.getTagName())) throw new IllegalArgumentException("Element is not a <message> element");
		// Checked first because getAttribute returns "" for a missing attribute, which would
		// otherwise surface as "Unknown message type".
		if (!elMessage.hasAttribute("type")) throw new IllegalArgumentException("Cannot find the type of the message");
		return getClassForType(context, elMessage.getAttribute("type"));
	}
	
}
