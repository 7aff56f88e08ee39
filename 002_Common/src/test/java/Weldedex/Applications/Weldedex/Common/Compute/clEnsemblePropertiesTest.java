package Weldedex.Applications.Weldedex.Common.Compute;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class clEnsemblePropertiesTest {

	/** Ensemble > Properties reads and sets a new empty ensemble's options through getPreference / setPreference. */
	@Test
	public void newEmptyEnsembleHasMidiThruNoneAndRatio4() throws Exception {
		new ATVSTE(10);
		clEnsemble ensemble = new clEnsemble(10, 120f);
		// The defaults passed differ from the expected values, so the assertions read the stored
		// options rather than the fallback.
		assertEquals(String.valueOf(ATVSTE.MIDITHRUNONE), ensemble.getPreference("MidiThru", "0"));
		assertEquals("4.0", ensemble.getPreference("PitchBendRatio", "1"));
		// Preferences go in as strings: "1" becomes MIDITHRUALL and "2.0" a ratio of 2.
		ensemble.setPreference("MidiThru", "1");
		ensemble.setPreference("PitchBendRatio", "2.0");
		assertEquals(ATVSTE.MIDITHRUALL, ensemble.getMidiThru());
		assertEquals(2f, ensemble.getPitchBendRatio(), 0f);
	}

	/** File > Preferences: a preference set is written when the plug-in closes and read when it starts again. */
	@Test
	public void preferencesSurviveARestart() throws Exception {
		ATVSTE atvste = new ATVSTE(10);
		atvste.NewEnsemble();
		File prefs = atvste.makeApplicationFile(atvste.getConfig("application.preferences", null));
		// Terminate writes the preference into the application's file, so its bytes are kept and
		// put back in finally.
		byte[] shipped = Files.readAllBytes(prefs.toPath());
		try {
			File folder = Files.createTempDirectory("ensembles").toFile();
			atvste.setPreference("ensemble.path", folder.getPath());
			atvste.Terminate();
			assertEquals(folder.getAbsolutePath(), new ATVSTE(10).getPreference("ensemble.path"));
		} finally {
			Files.write(prefs.toPath(), shipped);
		}
	}
}
