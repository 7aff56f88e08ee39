/*
 * A message that yields collections of clMidiEvent when started, stopped or completed at a given
 * time, and can test compatibility with a full MIDI message.
 */
package Weldedex.Common.Compute;

import java.util.Collection;

public interface itMidiProducer extends itMessage
{
    public Collection<clMidiEvent> _Complete(long now);

    public Collection<clMidiEvent> _Start(long now);

    public Collection<clMidiEvent> _Stop(long now);

    public boolean _isCompatibleOut(clMidiMsgFull objNoteEV);
}
