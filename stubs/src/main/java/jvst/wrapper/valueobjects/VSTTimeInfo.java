// Stand-in for jVSTwRapper's jvst.wrapper.valueobjects.VSTTimeInfo: the host's transport position.
package jvst.wrapper.valueobjects;

public class VSTTimeInfo {

	private double samplePos, sampleRate, ppqPos, tempo;
	private int flags;

	public double getSamplePos() { return samplePos; }
	public void setSamplePos(double samplePos) { this.samplePos = samplePos; }
	public double getSampleRate() { return sampleRate; }
	public void setSampleRate(double sampleRate) { this.sampleRate = sampleRate; }
	public double getPPQPos() { return ppqPos; }
	public void setPPQPos(double ppqPos) { this.ppqPos = ppqPos; }
	public double getTempo() { return tempo; }
	public void setTempo(double tempo) { this.tempo = tempo; }
	public int getFlags() { return flags; }
	public void setFlags(int flags) { this.flags = flags; }
	// the stand-in host gives neither (their valid flags stay off)
	public long getNanoSeconds() { return 0; }
	public double getBarStartPos() { return 0; }
}
