package Weldedex.Applications.Weldedex.vst.Compute;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import Weldedex.Common.Compute.DefaultEnsemble;
import jvst.wrapper.VSTPluginAdapter;
import jvst.wrapper.valueobjects.VSTEvent;
import jvst.wrapper.valueobjects.VSTEvents;
import jvst.wrapper.valueobjects.VSTMidiEvent;
import jvst.wrapper.valueobjects.VSTTimeInfo;

/**
 * Plays the host's part for the tests, as the stand-in host does: restores an ensemble into ATVSTE_vst as a chunk,
 * then calls processEvents block by block (512 frames at 44100 Hz, 120 bpm: a beat is 22050 frames), transport playing.
 */
class HostPlayer implements VSTPluginAdapter.Host {

	static final int BLOCK = 512;
	/**
	 * At 44100 Hz and 120 bpm, 44100 * 60 / 120 = 22050 frames make a beat, so a block is about
	 * 0.023 beat.
	 */
	static final double FRAMES_PER_BEAT = 22050;

	final VSTTimeInfo time = new VSTTimeInfo();
	/** The MIDI the plug-in sent back, as "beat: status data1 data2", the beat of the block floored to a tenth. */
	final List<String> sentBack = new ArrayList<>();
	final ATVSTE_vst plugin;
	/** True while the host gives no time info. */
	boolean noTimeInfo;
	/**
	 * Counts blocks across play calls, so each play goes on from where the last one stopped.
	 */
	private int block = 0;

	/** An ensemble file with these modules and MIDI thru mode (ATVSTE.MIDITHRU...). */
	static byte[] ensemble(int midiThru, String modules) {
		return ("<?xml version='1.0'?><!DOCTYPE ensemble SYSTEM 'weldedex.dtd'><ensemble application='Weldedex' version='1.0'>"
				+ "<modules>" + modules + "</modules><options><defaultbpm>120.0</defaultbpm><midithru>" + midiThru
				+ "</midithru></options></ensemble>").getBytes();
	}

	HostPlayer(byte[] chunk) {
		time.setSampleRate(44100);
		time.setTempo(120);
		time.setFlags(0x602); // PPQ position and tempo valid, transport playing
		// The host is static and is set before the plug-in is built.
		VSTPluginAdapter.host = this;
		plugin = new ATVSTE_vst(0);
		plugin.startProcess();
		plugin.setChunk(chunk, chunk.length, false);
		// Any load warning fails the test here, before anything is played.
		assertEquals("load warnings", List.of(), ((DefaultEnsemble) plugin.atvste.getCurrentEnsemble()).getLoadWarnings());
	}

	/** Plays on up to the beat toBeat; the MIDI messages given (status, data1, data2, ...) come in the first block. */
	HostPlayer play(double toBeat, int... midi) {
		// Values past the last full triple are dropped.
		VSTEvent[] in = new VSTEvent[midi.length / 3];
		for (int i = 0; i < in.length; i++) {
			VSTMidiEvent e = new VSTMidiEvent();
			e.setType(1);
			e.setData(new byte[] { (byte) midi[3 * i], (byte) midi[3 * i + 1], (byte) midi[3 * i + 2], 0 });
			in[i] = e;
		}
		// A block runs while its first frame is before toBeat: playing to 1.2 runs blocks 0 to 51
		// (51 * 512 = 26112 < 26460). If earlier blocks have already passed toBeat, none runs and
		// the given messages are never sent.
		for (; block * BLOCK < toBeat * FRAMES_PER_BEAT; block++, in = new VSTEvent[0]) {
			time.setSamplePos(block * BLOCK);
			// PPQ position in beats: block 43 starts at frame 22016, which is 0.998 beat.
			time.setPPQPos(block * BLOCK / FRAMES_PER_BEAT);
			VSTEvents events = new VSTEvents();
			events.setEvents(in);
			events.setNumEvents(in.length);
			plugin.processEvents(events);
		}
		return this;
	}

	public VSTTimeInfo getTimeInfo(int filter) {
		return noTimeInfo ? null : time;
	}

	public void sendVstEventsToHost(VSTEvents events) {
		for (VSTEvent e : events.getEvents()) {
			byte[] d = ((VSTMidiEvent) e).getData();
			// Each message is labelled with the block's start, floored, so 0.998 prints as 0.9.
			// Only the status is masked to unsigned; data bytes print signed, and MIDI data stays
			// within 0..127.
			sentBack.add(String.format(Locale.ROOT, "%.1f: %02X %d %d", Math.floor(time.getPPQPos() * 10) / 10, d[0] & 0xFF, d[1], d[2]));
		}
	}

	public String getHostProductString() {
		return "test host";
	}

	public int canHostDo(String feature) {
		// Every feature the plug-in asks about is answered with 1.
		return 1;
	}
}
