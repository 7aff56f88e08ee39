package Weldedex.Common.Compute;

/**
 * A message that can be created from scratch.
 * 
 */
public interface itMessageCreatableFromScratch extends itMessage {

}
