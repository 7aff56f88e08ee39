// Stand-in for jVSTwRapper's jvst.wrapper.valueobjects.VSTMidiEvent: a MIDI event, data = status, data1, data2, 0.
package jvst.wrapper.valueobjects;

public class VSTMidiEvent extends VSTEvent {

	private byte[] data;

	public byte[] getData() { return data; }
	public void setData(byte[] data) { this.data = data; }
	// the note details and reserved bytes: the stand-in host neither sets nor reads them
	public int getNoteLength() { return 0; }
	public int getNoteOffset() { return 0; }
	public byte getDetune() { return 0; }
	public byte getNoteOffVelocity() { return 0; }
	public void setReserved1(byte reserved1) {}
	public void setReserved2(byte reserved2) {}
}
