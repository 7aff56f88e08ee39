package Weldedex.Common.Compute;

/**
 * Type indexes are the itValueGiver TYPE_ constants. A negative type throws, while an
 * unimplemented one gives 0, and clValueGiverMemory relies on that 0.
 */
public interface itRuntimeMsg extends itMessage
{
    /**
     * Returns the value of the specified ValueGiver.<br>
     * If no value giver of this type is implemented in the corresponding message,
     * should return 0.
     * @param now 
     * @param valueGiverType 
     * @return The value. 0 if the corresponding value giver is not implemented.
     * @throws IndexOutOfBoundsException if valueGiverType is less than zero
     */
    public float _giveValue(long now, int valueGiverType) throws IndexOutOfBoundsException;

    /**
     * Returns the base value this RuntimeMsg provides.
     * <p>
     * This method is equivalent to {@code _giveValue(now, itValueGiver.TYPE_BASEVALUE)}.
     * </p>
     */
    public float _giveValue(long now);
}
