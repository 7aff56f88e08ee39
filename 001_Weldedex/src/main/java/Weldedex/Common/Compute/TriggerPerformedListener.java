/*
 * Callback interface; each call delivers one TriggeredEvent describing the triggered source, its
 * time and its message.
 */
package Weldedex.Common.Compute;

public interface TriggerPerformedListener {

	public void TriggerPerformed(TriggeredEvent event);
}
