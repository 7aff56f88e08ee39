package Weldedex.Applications.Weldedex.vst.Compute;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

public class ATVSTE_vstTest {

	/** The example ensemble's Piano module plays each note received on channel 1 on channel 2, for one beat. */
	@Test
	public void pianoPlaysTheNoteTheHostSends() throws Exception {
		// The path is relative, so the test runs from the directory holding examples.
		HostPlayer host = new HostPlayer(Files.readAllBytes(Paths.get("examples/piano.wdx")));
		// Played to beat 1.2 so the note-off at beat 1.0 falls inside. 91 and 81 are channel 2.
		assertEquals(List.of("0.0: 91 64 100", "1.0: 81 64 0"), host.play(1.2, 0x90, 64, 100).sentBack);
	}

	/** A host whose time info does not mark its tempo valid: the ensemble's tempo is kept, and the note is held its beat. */
	@Test
	public void pianoHoldsTheNoteWithoutAValidTempo() throws Exception {
		HostPlayer host = new HostPlayer(Files.readAllBytes(Paths.get("examples/piano.wdx")));
		// 0x202 lacks the 0x400 bit that 0x602 sets for a valid tempo.
		host.time.setFlags(0x202); // PPQ position valid, transport playing
		assertEquals(List.of("0.0: 91 64 100", "1.0: 81 64 0"), host.play(1.2, 0x90, 64, 100).sentBack);
	}

	/** Blocks without time info are skipped; once the host gives it again, the plug-in plays on. */
	@Test
	public void blocksWithoutTimeInfoAreSkipped() throws Exception {
		HostPlayer host = new HostPlayer(Files.readAllBytes(Paths.get("examples/piano.wdx")));
		host.noTimeInfo = true;
		// The first note, in a block without time info, gives nothing. The second comes at beat
		// 0.5, where the first play stopped.
		host.play(0.5, 0x90, 60, 100).noTimeInfo = false;
		assertEquals(List.of("0.5: 91 64 100", "1.5: 81 64 0"), host.play(1.7, 0x90, 64, 100).sentBack);
	}
}
