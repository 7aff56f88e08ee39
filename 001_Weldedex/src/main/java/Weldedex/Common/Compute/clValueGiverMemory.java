package Weldedex.Common.Compute;

/**
 * The clValueGiverMemory class is designed to keep the values of an itMessage's
 * value givers.
 */
public class clValueGiverMemory {
    /**
     * One slot per value giver type, indexed by the TYPE_ constants 0 to 3.
     */
    private float[] values;

    /**
     * <p>
     * Constructs a clValueGiverMemory holding the current values of the
     * message's value givers.
     * </p>
     */
    public clValueGiverMemory(long now, itMessage message) {
	// The four slots match TYPE_BASEVALUE to TYPE_CHANNEL. Types without a giver stay 0, and any
	// other type index throws ArrayIndexOutOfBoundsException.
	this.values = new float[4];

	for (itValueGiver giver : message.getTriggerValueGivers())
	    this.values[giver.getValueType()] = giver._getValue(now);
    }

    /**
     * <p>
     * Constructs a clValueGiverMemory holding the values the runtime message
     * gives for each value giver type of the defined message.
     * </p>
     */
    public clValueGiverMemory(long now, itMessage defMessage, itExternalRuntimeMessage runtimeMessage) {
	this.values = new float[4];

	// Only types the defined message offers are read from the runtime message; the others stay 0.
	for (itValueGiver giver : defMessage.getTriggerValueGivers())
	    this.values[giver.getValueType()] = runtimeMessage._giveValue(now, giver.getValueType());
    }

    public float _getValue(int type) {
	return this.values[type];
    }
}
