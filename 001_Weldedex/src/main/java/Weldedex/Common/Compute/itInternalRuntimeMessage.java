/*
 * Marks runtime messages produced inside the application rather than received.
 */
package Weldedex.Common.Compute;

public interface itInternalRuntimeMessage extends itRuntimeMsg { }
