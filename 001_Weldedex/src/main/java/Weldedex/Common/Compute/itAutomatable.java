package Weldedex.Common.Compute;

/**
 * Defines an automatable element. Such an element has a message that gives the
 * value to use for processing it, and a sensitivity.
 * 
 */
public interface itAutomatable extends itComparable , itStorable {

    /**
     * Sets the automation message that will give the value for this automatable
     * element
     */
    public void setAutomationMessage(itValueGiver automationMessage) throws RegisteringException;

    /**
     * @return the automationMessage
     */
    public itValueGiver getAutomationMessage();

    /**
     * @return the sensitivity
     */
    public float getSensitivity();

    /**
     * Sets the sensitivity for this automatable element
     */
    public float setSensitivity(float sensitivity);

}
