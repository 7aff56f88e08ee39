// Stand-in for jVSTwRapper's jvst.wrapper.valueobjects.VSTEvent: one event of a block (type 1 is MIDI).
package jvst.wrapper.valueobjects;

public class VSTEvent {

	private int type, byteSize, deltaFrames;

	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public int getByteSize() { return byteSize; }
	public void setByteSize(int byteSize) { this.byteSize = byteSize; }
	public int getDeltaFrames() { return deltaFrames; }
	public void setDeltaFrames(int deltaFrames) { this.deltaFrames = deltaFrames; }
	public int getFlags() { return 0; }
}
