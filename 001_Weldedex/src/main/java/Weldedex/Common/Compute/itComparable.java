package Weldedex.Common.Compute;

/**
 * An object implementing this interface is considered as a Comparable among
 * other objects of the same type, but can also be compared with different types
 * of objects.
 * 
 */
public interface itComparable extends Comparable<itComparable> {

}
