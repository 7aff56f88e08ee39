package Weldedex.Common.Compute;

/**
 * <p>
 * The object implementing this interface is a message that can act as a trigger
 * in the repository (the {@link clMsgsTrigger} class).
 * </p>
 * 
 */
public interface itTriggerMsg extends itMessage
{
    /**
     * Indicates whether the received message triggers this item.
     *
     * @param TriggeringTime
     *            The current time code
     * @param message
     *            The received message
     * @return An array of full expressions, making this trigger, or null if
     *         nothing to do with this message
     */
    public itRuntimeMsg[] _canTrigger(long TriggeringTime, itExternalRuntimeMessage message);

    /**
     * Gets the "real" trigger of this instance.
     */
    public itTriggerMsg getRealTriggerMsg();

    /**
     * Indicates whether this trigger can be used on a triggerable or as a
     * releaser providing a message in the given parameter. Only the expressive
     * properties should be tested, not velocity matching.
     */
    public boolean _isCompatible(itRuntimeMsg message);

    /** Gets the array containing all the messages to be treated before this one */
    public itTriggerMsg[] getToBeTreatedBefore();
}
