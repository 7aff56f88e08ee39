package Weldedex.Common.Compute;

public interface itValueGiver extends itComparable , itStorable {

    /**
     * A shared empty array for messages without givers, which keeps the non-null rule of
     * getTriggerValueGivers.
     */
    public static itValueGiver[] noGivers = new itValueGiver[0];
    
    /**
     * Value type to be used to get the base value of a value giver.
     */
    public static final int TYPE_BASEVALUE = 0;
    /**
     * Value type to be used to get the velocity of the note related to the
     * message.
     */
    public static final int TYPE_VELOCITY = 1;

    /**
     * Value type to be used to get the pitch of the note related to the message.
     */
    public static final int TYPE_NOTE = 2;
    /**
     * Value type to be used to get the channel of the note related to the
     * message.
     */
    public static final int TYPE_CHANNEL = 3;

    /**
     * Returns one of the TYPE_ constants, 0 to 3. clValueGiverMemory uses it as an index into four
     * slots, so any other value would overflow.
     */
    public int getValueType();

    /**
     * Gets the message to which this ValueGiver is related
     * 
     * @return An itMessage object
     */
    public itMessage getParentMessage();

    /**
     * Returns the value given for this part of this message, for the desired
     * time.
     * 
     * @param now
     * @return The value
     */
    public float _getValue(long now);

    /**
     * Indicates whether values provided by this valuegiver can be read directly
     * or not.
     * 
     * @return true if the value is available
     */
    public boolean _isAvailable(long now);
}
