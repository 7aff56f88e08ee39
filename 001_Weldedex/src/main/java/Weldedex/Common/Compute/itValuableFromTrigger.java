package Weldedex.Common.Compute;

/**
 * The implementer of this interface is a class that uses both a Trigger and a
 * ValueGiver set for one of its parameters.
 * 
 */
public interface itValuableFromTrigger extends itTriggerDependant {

    /**
     * Sets the value giver to use for this parameter
     * 
     * @param g
     *            A ValueGiver object or null if no one
     */
    public void setTriggerValueGiver(itValueGiver g);

    /**
     * Returns the object giving value for this value and based on Trigger value
     * givers
     * 
     * @return Either an itValueGiver object, or null if no one
     */
    public itValueGiver getTriggerValueGiver();

    /**
     * Returns the triggerable to which this object is related.
     * @return The triggerable to which this object is related.
     */
    public itTriggerable getTriggerable();
}
