package Weldedex.Applications.Weldedex.vst.Compute;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jvst.wrapper.VSTPluginAdapter;
import jvst.wrapper.valueobjects.VSTEvent;
import jvst.wrapper.valueobjects.VSTEvents;
import jvst.wrapper.valueobjects.VSTMidiEvent;
import jvst.wrapper.valueobjects.VSTTimeInfo;

import org.junit.Test;

public class ATVSTE_vstTest {

	private final VSTTimeInfo time = new VSTTimeInfo();
	private final List<String> sentBack = new ArrayList<>();

	/** The example ensemble's Piano module plays each note received on channel 1 on channel 2, for one beat. */
	@Test
	public void pianoPlaysTheNoteTheHostSends() throws Exception {
		time.setSampleRate(44100);
		time.setTempo(120);
		time.setFlags(0x602); // PPQ position and tempo valid, transport playing
		VSTPluginAdapter.host = new VSTPluginAdapter.Host() {
			public VSTTimeInfo getTimeInfo(int filter) { return time; }
			public void sendVstEventsToHost(VSTEvents events) {
				for (VSTEvent e : events.getEvents()) {
					byte[] d = ((VSTMidiEvent) e).getData();
					sentBack.add(String.format("%02X %d %d", d[0] & 0xFF, d[1], d[2]));
				}
			}
			public String getHostProductString() { return "test host"; }
			public int canHostDo(String feature) { return 1; }
		};
		ATVSTE_vst plugin = new ATVSTE_vst(0);
		plugin.startProcess();
		byte[] chunk = Files.readAllBytes(Paths.get("examples/piano.wdx"));
		plugin.setChunk(chunk, chunk.length, false);

		VSTMidiEvent noteOn = new VSTMidiEvent();
		noteOn.setType(1);
		noteOn.setData(new byte[] { (byte) 0x90, 64, 100, 0 });
		for (int block = 0; block < 50; block++) { // 50 blocks of 512 frames: more than a beat (22050 frames)
			time.setSamplePos(block * 512);
			time.setPPQPos(block * 512 / 22050.0);
			VSTEvents events = new VSTEvents();
			events.setEvents(block == 0 ? new VSTEvent[] { noteOn } : new VSTEvent[0]);
			plugin.processEvents(events);
		}
		assertEquals(Arrays.asList("91 64 100", "81 64 0"), sentBack);
	}
}
