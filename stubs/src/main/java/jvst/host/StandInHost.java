// Stand-in host: plays the part of a DAW and of jVSTwRapper's native loader for the plug-in that the INI names.
// Usage: StandInHost [--midi f.mid] [--ensemble f.wdx] [--bpm 120] [--param index=value]... [--save out.wdx] [--gui]
package jvst.host;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import jvst.wrapper.VSTPluginAdapter;
import jvst.wrapper.gui.VSTPluginGUIRunner;
import jvst.wrapper.valueobjects.VSTEvent;
import jvst.wrapper.valueobjects.VSTEvents;
import jvst.wrapper.valueobjects.VSTMidiEvent;
import jvst.wrapper.valueobjects.VSTTimeInfo;

public class StandInHost implements VSTPluginAdapter.Host {

	static final String INI = "/ATVSTE_vst.ini";
	static final int BLOCK = 512;
	static final double SAMPLE_RATE = 44100;
	// VSTTimeInfo flags: transport playing, PPQ position valid, tempo valid
	static final int PLAYING = 2, PPQ_VALID = 0x200, TEMPO_VALID = 0x400;

	private final VSTTimeInfo time = new VSTTimeInfo();
	private long midiLength; // frames, up to the MIDI file's end of track

	StandInHost(double bpm) {
		time.setSampleRate(SAMPLE_RATE);
		time.setTempo(bpm);
		time.setFlags(PLAYING | PPQ_VALID | TEMPO_VALID);
	}

	/** Moves the transport to the start of the block at sample position pos. */
	void moveTo(long pos) {
		time.setSamplePos(pos);
		time.setPPQPos(pos / SAMPLE_RATE * time.getTempo() / 60);
	}

	public VSTTimeInfo getTimeInfo(int filter) {
		return time;
	}

	public void sendVstEventsToHost(VSTEvents events) {
		for (VSTEvent e : events.getEvents()) {
			byte[] d = ((VSTMidiEvent) e).getData();
			long frame = (long) time.getSamplePos() + e.getDeltaFrames();
			System.out.printf("frame %8d (beat %7.3f)  status %02X  channel %2d  data %3d %3d%n", frame,
					frame / SAMPLE_RATE * time.getTempo() / 60, d[0] & 0xF0, (d[0] & 0x0F) + 1, d[1], d[2]);
		}
	}

	public String getHostProductString() {
		return "Weldedex stand-in host";
	}

	public int canHostDo(String feature) {
		return Arrays.asList("sendVstEvents", "sendVstMidiEvent", "sendVstTimeInfo", "receiveVstEvents",
				"receiveVstMidiEvent").contains(feature) ? 1 : 0;
	}

	/** The short messages of a MIDI file: {frame, status, data1, data2} at the host's tempo, in time order. */
	List<int[]> readMidi(File file) throws Exception {
		Sequence sequence = MidiSystem.getSequence(file);
		double framesPerTick = SAMPLE_RATE * 60 / time.getTempo() / sequence.getResolution();
		midiLength = Math.round(sequence.getTickLength() * framesPerTick);
		List<int[]> events = new ArrayList<>();
		for (Track track : sequence.getTracks())
			for (int i = 0; i < track.size(); i++) {
				MidiEvent e = track.get(i);
				if (e.getMessage() instanceof ShortMessage m)
					events.add(new int[] { (int) Math.round(e.getTick() * framesPerTick), m.getStatus(), m.getData1(), m.getData2() });
			}
		events.sort((a, b) -> Integer.compare(a[0], b[0]));
		return events;
	}

	/** The events of the block starting at pos, the file repeating every loop frames. */
	static VSTEvents blockEvents(List<int[]> midi, long pos, long loop) {
		List<VSTEvent> block = new ArrayList<>();
		for (long k = pos / loop; k <= (pos + BLOCK) / loop; k++)
			for (int[] m : midi) {
				long frame = k * loop + m[0];
				if (frame >= pos && frame < pos + BLOCK) {
					VSTMidiEvent e = new VSTMidiEvent();
					e.setType(1);
					e.setByteSize(24);
					e.setDeltaFrames((int) (frame - pos));
					e.setData(new byte[] { (byte) m[1], (byte) m[2], (byte) m[3], 0 });
					block.add(e);
				}
			}
		VSTEvents events = new VSTEvents();
		events.setEvents(block.toArray(new VSTEvent[0]));
		events.setNumEvents(block.size());
		return events;
	}

	/** Opens the plug-in's editor as jVSTwRapper does: (VSTPluginGUIRunner, VSTPluginAdapter); closing it hides it. */
	static JFrame openEditor(String uiClass, VSTPluginAdapter plugin) throws Exception {
		JFrame[] editor = new JFrame[1];
		Class<?> ui = Class.forName(uiClass.replace('/', '.'));
		SwingUtilities.invokeAndWait(() -> {
			try {
				editor[0] = (JFrame) ui.getConstructor(VSTPluginGUIRunner.class, VSTPluginAdapter.class)
						.newInstance(new VSTPluginGUIRunner(), plugin);
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
			editor[0].addWindowListener(new WindowAdapter() { // also File > Exit
				public void windowClosing(WindowEvent e) {
					editor[0].setVisible(false);
				}
			});
			editor[0].setVisible(true);
		});
		return editor[0];
	}

	public static void main(String[] args) throws Exception {
		String midiFile = null, ensemble = null, save = null;
		double bpm = 120;
		boolean gui = false;
		Map<Integer, Float> params = new LinkedHashMap<>();
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
			case "--midi" -> midiFile = args[++i];
			case "--ensemble" -> ensemble = args[++i];
			case "--bpm" -> bpm = Double.parseDouble(args[++i]);
			case "--param" -> {
				String[] iv = args[++i].split("=");
				params.put(Integer.parseInt(iv[0]), Float.parseFloat(iv[1]));
			}
			case "--save" -> save = args[++i];
			case "--gui" -> gui = true;
			default -> throw new IllegalArgumentException("Usage: [--midi f.mid] [--ensemble f.wdx] [--bpm 120] [--param index=value]... [--save out.wdx] [--gui]");
			}
		}
		Properties ini = new Properties();
		try (InputStream in = StandInHost.class.getResourceAsStream(INI)) {
			ini.load(in);
		}
		StandInHost host = new StandInHost(bpm);
		VSTPluginAdapter.host = host;
		VSTPluginAdapter plugin = (VSTPluginAdapter) Class.forName(ini.getProperty("PluginClass").replace('/', '.'))
				.getConstructor(long.class).newInstance(0L);
		plugin.open();
		plugin.resume();
		plugin.startProcess();
		if (ensemble != null) {
			byte[] chunk = Files.readAllBytes(new File(ensemble).toPath());
			plugin.setChunk(chunk, chunk.length, false);
		}
		List<int[]> midi = midiFile == null ? List.of() : host.readMidi(new File(midiFile));
		float[][] audio = new float[0][BLOCK];
		System.out.println("MIDI sent back by " + ini.getProperty("PluginClass") + ":");
		JFrame editor = gui ? openEditor(ini.getProperty("PluginUIClass"), plugin) : null;
		long loop = gui ? Math.max(BLOCK, host.midiLength) : Long.MAX_VALUE; // the editor's MIDI file repeats
		long start = System.nanoTime();
		for (long pos = 0; gui ? editor.isVisible() : pos < host.midiLength; pos += BLOCK) {
			host.moveTo(pos);
			params.forEach(plugin::setParameter); // as an automation lane, each block: the values reach the plug-in once it has started
			VSTEvents events = blockEvents(midi, pos, loop);
			// without a MIDI file the transport stands still; with the editor open, blocks come as a DAW at rest
			// passes on MIDI: only with events (the editor can then be used between them)
			if (midiFile != null && (!gui || events.getEvents().length > 0))
				plugin.processEvents(events);
			plugin.processReplacing(audio, audio, BLOCK);
			if (gui) // real time
				Thread.sleep(Math.max(0, (long) ((pos + BLOCK) * 1000 / SAMPLE_RATE) - (System.nanoTime() - start) / 1000000));
		}
		if (gui)
			editor.dispose();
		System.out.println("stopProcess:");
		plugin.stopProcess();
		if (save != null) {
			byte[][] chunk = new byte[1][];
			int size = plugin.getChunk(chunk, false);
			Files.write(new File(save).toPath(), Arrays.copyOf(chunk[0], size));
		}
		plugin.close();
		System.exit(0); // the plug-in's threads (e.g. an editor's Timer) would keep the JVM that a DAW keeps
	}
}
