// Stand-in for jVSTwRapper's jvst.wrapper.VSTPluginAdapter (the plug-in side of the VST 2.4 API).
// Only the members Weldedex and the stand-in host call. What the native wrapper would ask the DAW
// is answered by the Host that the stand-in host sets before it constructs the plug-in.
package jvst.wrapper;

import jvst.wrapper.valueobjects.VSTEvents;
import jvst.wrapper.valueobjects.VSTParameterProperties;
import jvst.wrapper.valueobjects.VSTTimeInfo;

public abstract class VSTPluginAdapter {

	/** The DAW's side of the host-side calls. */
	public interface Host {
		VSTTimeInfo getTimeInfo(int filter);
		void sendVstEventsToHost(VSTEvents events);
		String getHostProductString();
		int canHostDo(String feature);
	}

	/** The host answering the plug-ins constructed from now on. */
	public static Host host;

	public VSTPluginAdapter(long wrapper) {
	}

	// called by the host
	public abstract void open();
	public abstract void close();
	public abstract void resume();
	public abstract int startProcess();
	public abstract int stopProcess();
	public abstract int processEvents(VSTEvents events);
	public abstract void processReplacing(float[][] inputs, float[][] outputs, int sampleFrames);
	public abstract int getChunk(byte[][] data, boolean isPreset);
	public abstract int setChunk(byte[] data, int byteSize, boolean isPreset);
	public abstract void setParameter(int index, float value);
	public abstract float getParameter(int index);
	public abstract String getParameterDisplay(int index);
	public abstract String getParameterLabel(int index);
	public abstract String getParameterName(int index);
	public abstract int getNumParams();
	public abstract boolean canParameterBeAutomated(int index);
	public abstract VSTParameterProperties getParameterProperties(int index);
	public abstract boolean string2Parameter(int index, String value);
	public abstract int getNumPrograms();
	public abstract int getProgram();
	public abstract String getProgramNameIndexed(int category, int index);
	public abstract void setProgram(int index);

	// what the plug-in tells the host about itself: nothing to pass on without a native host
	public void programsAreChunks(boolean value) {}
	public void canProcessReplacing(boolean value) {}
	public void isSynth(boolean value) {}
	public void setNumInputs(int num) {}
	public void setNumOutputs(int num) {}
	public void setUniqueID(int id) {}
	public void wantEvents(int filter) {}
	public void updateDisplay() {}

	// what the plug-in asks the host
	public String getHostProductString() {
		return host.getHostProductString();
	}

	public int canHostDo(String feature) {
		return host.canHostDo(feature);
	}

	public VSTTimeInfo getTimeInfo(int filter) {
		return host.getTimeInfo(filter);
	}

	public void sendVstEventsToHost(VSTEvents events) {
		host.sendVstEventsToHost(events);
	}
}
