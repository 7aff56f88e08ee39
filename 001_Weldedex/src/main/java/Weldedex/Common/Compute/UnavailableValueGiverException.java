/*
 * Unchecked exception raised when a module does not offer the requested value giver.
 */
package Weldedex.Common.Compute;

public class UnavailableValueGiverException extends RuntimeException{

    public UnavailableValueGiverException(){
        super("This module doesn't provide this value giver");
    }
}
