package Weldedex.Common.Compute;

/**
 * Defines a type of message that can be used to release a trigger.
 * 
 */
public interface itReleaseMsg extends itMessage , itTriggerDependant {

    /**
     * Indicates whether this message can be a releaser of the provided message.
     * In this method, only the expressive properties should be tested.
     * 
     * @param now
     *            The current time code
     * @param message
     *            The message that needs to stop
     * @return An array of messages, among which at least one has actually
     *         stopped the provided message, or null
     */
    public itRuntimeMsg[] _canRelease(long now, itExternalRuntimeMessage message);

    /**
     * Indicates whether this releaser can be used on a trigger providing a
     * message in the given parameter. Only the expressive properties should be
     * tested.
     */
    public boolean _isCompatible(itRuntimeMsg message);
}
