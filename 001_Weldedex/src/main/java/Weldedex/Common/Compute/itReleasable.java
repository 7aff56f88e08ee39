package Weldedex.Common.Compute;

/**
 * Represents a timable instance that can be stopped. In itself a release is an
 * object that can react to a itRuntimeMsg in a way to consider it as a
 * release.
 * 
 */
public interface itReleasable extends itComparable , itStorable {

    /**
     * Declared to throw any Exception, so callers must handle a refused release message.
     */
    public void setReleaseMessage(itReleaseMsg message) throws Exception;

    /** Gets the current release message of this releasable */
    public itReleaseMsg getReleaseMessage();

    /**
     * Indicates whether this releaser is waiting for provided message as its
     * designed release
     */
    public boolean _isWaitingForThis(itRuntimeMsg message, long now);

    /** Sends a message to the releaser to indicate the release occurred */
    public void _Release(itRuntimeMsg message, long now);

    /** Restores the initial conditions */
    public void ReInitialize(long now);

    /**
     * Gets the triggerable that this releasable is attached to.
     */
    public itTriggerable getTriggerable();
}
