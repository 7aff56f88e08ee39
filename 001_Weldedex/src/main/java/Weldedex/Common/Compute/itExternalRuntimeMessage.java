/*
 * Marks runtime messages that arrive from outside, such as received input.
 */
package Weldedex.Common.Compute;

public interface itExternalRuntimeMessage extends itRuntimeMsg {

}
