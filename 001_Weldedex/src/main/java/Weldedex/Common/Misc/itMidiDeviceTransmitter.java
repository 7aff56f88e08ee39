/*
 * A MIDI Transmitter that also returns a MidiDevice via getValidMidiDeviceIn.
 */
package Weldedex.Common.Misc;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.Transmitter;

public interface itMidiDeviceTransmitter extends Transmitter {

    public MidiDevice getValidMidiDeviceIn();
}
