package Weldedex.Common.Compute;

/**
 * The base of all messages. clVSTMsg answers false to checkCanGetOppositeMessage, and the special
 * releasers refuse a trigger whose real trigger answers false.
 */
public interface itMessage extends itComparable , itStorable
{
    /**
     * Redeclared for documentation only; Object already supplies an implementation.
     */
    @Override
    public String toString();

    /**
     * This method will initialize everything as before any processing.
     * 
     * @param now
     *            The current time position
     */
    public void ReInitialize(long now);

    /**
     * Indicates whether it is possible to create the opposite message out of
     * this message
     * 
     * @return True if the opposite message can be requested using
     *          getOppositeMessage method.
     * @throws Exception
     *             If the check cannot be performed
     */
    public boolean checkCanGetOppositeMessage() throws Exception;

    /**
     * Returns the opposite message of this message if applicable
     * 
     * @return The specified opposite message.
     * @throws MidiDefinitionParseException
     *             If the opposite message cannot be created
     */
    public itMessage getOppositeMessage() throws MidiDefinitionParseException;

    /**
     * Returns the array of triggerValueGivers that this message can use.
     * 
     * @return A ValueGiver array. This methods always returns an array, that can
     *         be empty (not null).
     */
    public itValueGiver[] getTriggerValueGivers();

    /**
     * Returns the {@link itValueGiver} of the given type in this message.
     * 
     * @param type
     *            A value of the {@code itValueGiver.TYPE_} constants.
     * @return The ValueGiver of the given type, or {@code null} if this message
     *         does not implement a ValueGiver of the given type.
     * @see itValueGiver
     */
    public itValueGiver getTriggerValueGiver(int type);

}
