package Weldedex.Applications.Weldedex.vst.Compute;

import Weldedex.Applications.Weldedex.Common.Compute.ATVSTE;
import Weldedex.Common.Compute.Vst.DefaultVSTAdapter;
import Weldedex.Common.Compute.clMidiEvent;
import Weldedex.Common.Misc.ATVSTECentral;

/**
 * Host adapter for the shared ATVSTE engine: a MIDI instrument with no audio, except under Ableton
 * Live, where it is registered as an effect.
 */
public class ATVSTE_vst extends DefaultVSTAdapter {

	public ATVSTE_vst(long wrapper) {
		super(wrapper, ATVSTE.class);
		if (isAbletonLive()) {
			// Ableton gets a stereo effect with audio pass-through channels
			setNumInputs(2); 
			setNumOutputs(2);
			isSynth(false);
		} else {
			// Other hosts get an instrument with no audio channels, so MIDI is the only output.
			setNumInputs(0); 
			setNumOutputs(0);
			isSynth(true);
		}
		setUniqueID(0);
		ATVSTECentral.logger().log2.println("+++Check host abilities");
		// Only a reply of exactly 1 is logged as true; 0, -1 or any other value shows as false.
		ATVSTECentral.logger().log2.println("+++...Receive VST Midi Events: " + (canHostDo("receiveVstMidiEvent") == 1));
		ATVSTECentral.logger().log2.println("+++...Send VST Midi Events: " + (canHostDo("sendVstMidiEvent") == 1));
		ATVSTECentral.logger().log2.println("+++...Send VST Time Info: " + (canHostDo("sendVstTimeInfo") == 1));

	}
	
	
	

	protected clMidiEvent[] ProcessMidi(long now) {
		return ((ATVSTE) atvste).Process(inStack, now, now);
	}
	
	/**
	 * Audio processing; this plugin produces no audio, so nothing is done.
	 *
	 * @param in the input audio samples, ignored.
	 * @param out the samples for output, left untouched.
	 */
	public void processReplacing(float[][] in, float[][] out, int sampleFrames) {	
		
	}



	/**
	 * Accumulating audio processing; this method does nothing.
	 * 
	 * @param in the incoming buffer, ignored.
	 * @param out the output buffer, left untouched.
	 */
	@Deprecated
	public void process(float[][] in, float[][] out, int sampleFrames) {
	}

	/**
	 * All 16 MIDI channels are offered for output and input.
	 */
	public int getNumMidiOutputChannels() {
		return 16;
	}

	public int getNumMidiInputChannels() {
		return 16;
	}

	public int getPlugCategory() {
		return 0;
	}

	/**
	 * Returns 1 for the listed feature names and -1 for anything else, including null. Matching is
	 * case-sensitive.
	 */
	public int canDo(String feature) {
		int ret = -1;

		if ( "receiveVstEvents".equals( feature ) ) ret = 1;
		else if ( "sendVstMidiEvent".equals( feature ) ) ret = 1;
		else if ( "sendVstEvents".equals( feature ) ) ret = 1;
		else if ( "bypass".equals( feature ) ) ret = 1;
		else if ( "receiveVstTimeInfo".equals( feature ) ) ret = 1;
		else if ( "receiveVstMidiEvent".equals( feature ) ) ret = 1;

		/* log each feature the host asks about */
		ATVSTECentral.logger().log4.println("+++CanDo "+feature + " ? ...." + ret);

		return( ret );
	}

}
