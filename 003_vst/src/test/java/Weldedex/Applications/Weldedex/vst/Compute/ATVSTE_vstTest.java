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
		HostPlayer host = new HostPlayer(Files.readAllBytes(Paths.get("examples/piano.wdx")));
		assertEquals(List.of("0.0: 91 64 100", "1.0: 81 64 0"), host.play(1.2, 0x90, 64, 100).sentBack);
	}
}
