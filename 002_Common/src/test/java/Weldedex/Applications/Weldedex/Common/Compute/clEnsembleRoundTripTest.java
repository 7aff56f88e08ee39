/*
 * Builds an ensemble holding one module of each type, wired with triggers, sources and
 * automations, and requires its export text to stay identical after reopening from a file, from a
 * chunk and from a chunk naming another DTD. A second test starts a child JVM whose default
 * charset is ISO-8859-1 to run jvst.host.StandInHost on a saved ensemble, then reopens the chunk
 * it saved to check that an accented module name survives.
 */
package Weldedex.Applications.Weldedex.Common.Compute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Weldedex.Common.Compute.DefaultEnsemble;
import Weldedex.Common.Compute.clMidiMsgAutomation;
import Weldedex.Common.Compute.clMidiMsgReceivable;
import Weldedex.Common.Compute.clModuleAbstract;
import Weldedex.Common.Compute.clModuleAbstractTriggerable;
import Weldedex.Common.Compute.clModuleAbstractValueTool;
import Weldedex.Common.Compute.clModules;
import Weldedex.Common.Compute.clParamAbstract;
import Weldedex.Common.Compute.clParamAuto;
import Weldedex.Common.Compute.itTriggerMsg;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class clEnsembleRoundTripTest {

	private static clParamAuto param(clModuleAbstract module, String name) {
		// Returns the first parameter with this name, cast to clParamAuto; an unknown name throws
		// IllegalArgumentException carrying the name.
		for (clParamAbstract p : module.Params()) if (p.getName().equals(name)) return (clParamAuto) p;
		throw new IllegalArgumentException(name);
	}

	private static String export(DefaultEnsemble ensemble) {
		byte[][] chunk = new byte[1][];
		ensemble.Export(chunk, false);
		// Bytes are turned to text with the platform's default charset, so exports are compared as
		// strings.
		return new String(chunk[0]);
	}

	/** One module of each type, with triggers, sources and automations, saved to a file and to a chunk, comes back the same. */
	@Test
	public void everyModuleTypeComesBackAsSaved() throws Exception {
		ATVSTE atvste = new ATVSTE(10);
		atvste.NewEnsemble();
		DefaultEnsemble ensemble = atvste.getCurrentEnsemble();
		clModules modules = ensemble.modules;
		clModuleAbstract piano = modules.add(clModuleConstructor.MODULEPIANO);
		clMidiMsgReceivable noteOn = new clMidiMsgReceivable(144, -128, -128, 0);
		((clModuleAbstractTriggerable) piano).setTriggerMessage(noteOn);
		// Each of these five types is added and triggered by the same note-on as the piano.
		for (int type : new int[] { clModuleConstructor.MODULELFO, clModuleConstructor.MODULERND, clModuleConstructor.MODULEENV1,
				clModuleConstructor.MODULEENVCONST, clModuleConstructor.MODULEENV2 })
			((clModuleAbstractTriggerable) modules.add(type)).setTriggerMessage(noteOn);
		((clModuleAbstractTriggerable) modules.add(clModuleConstructor.MODULEDELAY)).setTriggerMessage((itTriggerMsg) piano);
		((clModuleMidiRemapper) modules.add(clModuleConstructor.MODULEMIDIREMAPPER)).setSource((clModulePiano) piano);
		((clModuleMidiFilter) modules.add(clModuleConstructor.MODULEMIDIFILTER)).setSource(noteOn);
		clMidiMsgAutomation volumeCC = new clMidiMsgAutomation(176, -130, 7, 0);
		for (int type : new int[] { clModuleConstructor.MODULEREMAPPER, clModuleConstructor.MODULEADDITION, clModuleConstructor.MODULESOUSTRACTION })
			((clModuleAbstractValueTool) modules.add(type)).setSource(type == clModuleConstructor.MODULEREMAPPER ? modules.get(1).getTriggerValueGiver(0) : volumeCC);
		param(piano, "PianoVolume").setAutomationMessage(volumeCC);
		// The LFO's amplitude is automated by the ensemble's first VST parameter message.
		param(modules.get(1), "LFOAmplitude").setAutomationMessage(ensemble.vstmsgs.get(0));
		String saved = export(ensemble);
		// The export must contain a type="37" attribute and a source whose value giver is the CC
		// message with amount -130.
		assertTrue(saved.contains("type=\"37\"") && saved.contains("<source><valuegiver type=\"0\"><message amount=\"-130.0\""));

		File file = File.createTempFile("roundtrip", ".wdx");
		file.deleteOnExit();
		ensemble.Save(file);
		DefaultEnsemble reopened = atvste.OpenEnsemble(file);
		assertFalse(reopened.getLoadWarnings().toString(), reopened.isLoadedWithWarnings());
		// The file's reopened ensemble must load without warnings and export exactly the same
		// text.
		assertEquals(saved, export(reopened));

		byte[] chunk = saved.getBytes();
		// Opening the same text as a host chunk must give the same export as well.
		atvste.OpenEnsemble(chunk, chunk.length, false);
		assertFalse(atvste.getCurrentEnsemble().isLoadedWithWarnings());
		assertEquals(saved, export(atvste.getCurrentEnsemble()));

		chunk = saved.replace("Weldedex.dtd", "ensemble.dtd").getBytes(); // another DTD: read again without it
		atvste.OpenEnsemble(chunk, chunk.length, false);
		assertEquals(saved, export(atvste.getCurrentEnsemble()));
	}

	/** A module name with an accent comes back from the chunk the host stores, on a platform whose charset is not UTF-8. */
	@Test
	public void accentedNameComesBackFromTheHostsChunkOnALatin1Platform() throws Exception {
		ATVSTE atvste = new ATVSTE(10);
		atvste.NewEnsemble();
		// The name holds a non-ASCII letter, which a non-UTF-8 charset could alter.
		atvste.modules().add(clModuleConstructor.MODULEPIANO).setName("Fl\u00fbte");
		File file = File.createTempFile("accent", ".wdx"), chunk = File.createTempFile("chunk", ".wdx");
		file.deleteOnExit();
		chunk.deleteOnExit();
		atvste.SaveEnsemble(file);
		// The child runs the same Java binary and class path with ISO-8859-1 as its default
		// charset; its output is discarded.
		Process host = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=ISO-8859-1",
				"-cp", System.getProperty("java.class.path"), "jvst.host.StandInHost", "--ensemble", file.getPath(), "--save", chunk.getPath())
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// Exit code 0 is required before the chunk it wrote is read.
		assertEquals(0, host.waitFor());
		byte[] data = Files.readAllBytes(chunk.toPath());
		atvste.OpenEnsemble(data, data.length, false);
		// The accented name must come back unchanged from the chunk the child saved.
		assertEquals("Fl\u00fbte", atvste.modules().get(0).getName());
	}
}
