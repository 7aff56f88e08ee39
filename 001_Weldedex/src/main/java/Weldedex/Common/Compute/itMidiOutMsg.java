/*
 * Combines an output message with the ability to produce MIDI events.
 */
package Weldedex.Common.Compute;

public interface itMidiOutMsg extends itOutMsg , itMidiProducer { }
