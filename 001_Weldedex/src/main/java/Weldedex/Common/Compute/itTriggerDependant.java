package Weldedex.Common.Compute;

import java.beans.PropertyChangeListener;

/**
 * Defines an object that can only work in accordance with a defined trigger.
 * <p>
 * A TriggerDependant is a PropertyChangeListener, in order to inform it about
 * the trigger changes.
 * </p>
 * 
 */
public interface itTriggerDependant extends PropertyChangeListener {

    /**
     * Indicates whether this object is willing to have certain message as its
     * trigger. extend this method to prevent from having some messages.
     */
    public void willWorkWhenTriggeredBy(itTriggerMsg trigger) throws Exception;
}
