package Weldedex.Common.Compute;

import java.beans.PropertyChangeListener;

/**
 * <p>
 * This interface allows to handle the trigger automatically, without any need
 * to worry about handling the list of received messages.
 * </p>
 * <p>
 * Listeners can be notified of its activations ({@link TriggerPerformedListener})
 * or of a property change ({@link PropertyChangeListener})
 * </p>
 * 
 */
public interface itTriggerable extends itStorable,itComparable {

    /**
     * Gets the trigger message.
     * 
     * @return A itTriggerMsg or null if nothing is defined yet.
     */
    public itTriggerMsg getTriggerMessage();

    /**
     * Declared to throw any Exception, so a refused trigger must be handled by the caller.
     * Dependants listening for the "trigger" property rebuild from the new value;
     * clSpecialReleaser_EquivalentNoteOff casts it to itTriggerMsg and its real trigger to
     * clMidiMsg.
     */
    public void setTriggerMessage(itTriggerMsg message) throws Exception;

    /**
     * Triggers this Triggerable with the received message.
     * 
     * @param message
     *            The received message that was found to trigger this Triggerable
     * @param now
     *            The current time position
     */
    public void _Trigger(itRuntimeMsg message, long now);

    /**
     * Adds a listener in order to be notified when the trigger should perform
     * something
     */
    public void addTriggerPerformedListener(TriggerPerformedListener l);

    /**
     * Removes the specified listener from those who will be notified that the
     * trigger should perform something
     */
    public void removeTriggerPerformedListener(TriggerPerformedListener l);

    /**
     * Gets the array containing all the TriggerPerformedListener registered to
     * this Triggerable
     */
    public TriggerPerformedListener[] getTriggerPerformedListeners();
    
    /**
     * Adds a listener in order to be warned a property changes for this object
     */
    public void addPropertyChangeListener(PropertyChangeListener l);

    /**
     * Removes the specified listener from those who will be warned a property
     * changes for this object
     */
    public void removePropertyChangeListener(PropertyChangeListener l);

    /**
     * Gets the array containing all the PropertyChangeListener registered to
     * this Triggerable
     */
    public PropertyChangeListener[] getPropertyChangeListeners();
}
