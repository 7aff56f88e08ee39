package Weldedex.Applications.Weldedex.vst.Compute;

import static Weldedex.Applications.Weldedex.Common.Compute.clModuleConstructor.*;
import static Weldedex.Applications.Weldedex.vst.Compute.HostPlayer.ensemble;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Set;

import Weldedex.Applications.Weldedex.Common.Compute.ATVSTE;
import Weldedex.Common.Compute.DefaultEnsemble;
import Weldedex.Common.Compute.RegisteringException;
import Weldedex.Common.Compute.clMidiMsg;
import Weldedex.Common.Compute.clMidiMsgOut;
import Weldedex.Common.Compute.clModuleAbstract;
import Weldedex.Common.Compute.clParamAbstract;
import Weldedex.Common.Compute.itReleasable;
import Weldedex.Common.Compute.itTriggerable;

import org.junit.Test;

/**
 * Each module type restored from an ensemble chunk and played through processEvents as the host calls it,
 * checking the MIDI sent back (see HostPlayer: "beat: status data1 data2"). Unless said otherwise, no MIDI thru.
 */
public class ModulesThroughHostTest {

	/** The note-ons of channel 1 (index 0), any note and velocity. */
	static final String NOTE_ONS = "<message type='midi' status='144' amount='-128.0' note='-128' channel='0'/>";
	/**
	 * TRIGGER and SOURCE both listen to NOTE_ONS.
	 */
	static final String TRIGGER = "<trigger>" + NOTE_ONS + "</trigger>", SOURCE = "<source>" + NOTE_ONS + "</source>";
	/**
	 * PianoNote is 60 but is taken from the trigger's note, so a played 64 comes out as 64.
	 */
	static final String NOTE_FROM_TRIGGER = "<param name='PianoNote'><value>60.0</value><fromtrigger><valuegiver type='2'>"
			+ NOTE_ONS + "</valuegiver></fromtrigger><shift>OFF</shift><sensitivity>1.0</sensitivity></param>";
	/** The value of module 2. */
	static final String MODULE2 = "<valuegiver type='0'><message type='module' idmodule='2'/></valuegiver>";
	/** The value of the host's VST parameter 1 (0..1 as 0..127) as a value tool's source. */
	static final String VST1 = "<source><valuegiver type='0'><message type='vst' id='0'/></valuegiver></source>";
	static final int NONE = ATVSTE.MIDITHRUNONE;

	/** Module 1 of the type, sending its own MIDI (Piano, MIDI tools, Delay). */
	static String selfOut(int type, String content) {
		// Its outs name module 1 itself, so it sends its own MIDI.
		return "<module id='1' type='" + type + "'><outs><message type='module' idmodule='1'/></outs><export>true</export>" + content + "</module>";
	}

	/** Module 1 of the type, sending its value as CC 7 on channel 1. */
	static String ccOut(int type, String content) {
		return "<module id='1' type='" + type + "'><outs><message type='midi' status='176' amount='-130.0' note='7' channel='0'/></outs>"
				+ "<export>true</export>" + content + "</module>";
	}

	/** Module 2 of the (value tool) type, from VST parameter 1. */
	static String module2(int type, String params) {
		return "<module id='2' type='" + type + "'>" + params + VST1 + "</module>";
	}

	static String param(String name, double value) {
		return "<param name='" + name + "'><value>" + value + "</value></param>";
	}

	/** An automatable param; automation (a valuegiver, or null) is added to the value; more: the param's further elements. */
	static String auto(String name, double value, String automation, String more) {
		// Shift is OFF without automation and SHIFT with one; callers may replace the text with
		// STRETCH.
		return "<param name='" + name + "'><value>" + value + "</value><shift>" + (automation == null ? "OFF" : "SHIFT")
				+ "</shift><sensitivity>1.0</sensitivity>" + (automation == null ? "" : "<automation>" + automation + "</automation>")
				+ more + "</param>";
	}

	static String auto(String name, double value) {
		return auto(name, value, null, "");
	}

	static String beats(String name, double beats) {
		// Times from tempo count 1000000 per beat, so 0.5 beat is written as 500000.0.
		return auto(name, beats * 1000000, null, "<fromtempo>true</fromtempo>");
	}

	/** A MIDI tool's param set to the value (not taken from the message). */
	static String fixed(String name, double value) {
		return auto(name, value, null, "<fromMessage>false</fromMessage>");
	}

	@Test
	public void midiThruPassesAllOtherOrNoneOfTheHostsMidi() {
		// The Piano plays channel 1's notes on channel 2; the host sends a note on each channel
		String piano = selfOut(MODULEPIANO, NOTE_FROM_TRIGGER + param("PianoChannel", 1) + TRIGGER);
		// Only channel 1's note triggers the Piano. ALL passes both host notes and the Piano's,
		// NOOUT drops the host's channel 2 note, and NONE sends only the Piano's.
		assertEquals(List.of("0.0: 90 64 100", "0.0: 91 64 100", "0.0: 91 70 100"), thru(ATVSTE.MIDITHRUALL, piano));
		assertEquals(List.of("0.0: 90 64 100", "0.0: 91 64 100"), thru(ATVSTE.MIDITHRUNOOUT, piano)); // channel 2 is the Piano's
		assertEquals(List.of("0.0: 91 64 100"), thru(NONE, piano));
	}

	private static List<String> thru(int midiThru, String piano) {
		// Both host notes come in the first block. Playing stops at 0.5, before any note-off.
		return new HostPlayer(ensemble(midiThru, piano)).play(0.5, 0x90, 64, 100, 0x91, 70, 100).sentBack;
	}

	@Test
	public void pianoAdjustingPitchPlaysTheNoteOfTheTrigger() {
		HostPlayer host = new HostPlayer(ensemble(NONE, selfOut(MODULEPIANO, NOTE_FROM_TRIGGER + param("PitchRectify", 1) + TRIGGER)));
		// Without PianoChannel the note is sent on channel 1 and released at beat 1.0.
		assertEquals(List.of("0.0: 90 64 100", "1.0: 80 64 0"), host.play(1.5, 0x90, 64, 100).sentBack);
	}

	@Test
	public void pianosAdjustingPitchEachBendTheirOwnChannel() {
		// two Pianos, on channels 1 and 2, with the note 60 shifted by VST parameter 1 while the notes play
		String note = auto("PianoNote", 60, "<valuegiver type='0'><message type='vst' id='0'/></valuegiver>", "") + param("PitchRectify", 1) + TRIGGER;
		HostPlayer host = new HostPlayer(ensemble(NONE, selfOut(MODULEPIANO, note) + "<module id='2' type='" + MODULEPIANO + "'><outs><message type='module' idmodule='2'/>"
				+ "</outs><export>true</export>" + note + param("PianoChannel", 1) + "</module>"));
		host.play(0.5, 0x90, 64, 100).plugin.setParameter(0, 0.01f); // 60 + 1.27: a bend of 127 * 1.27 / 4 on each channel
		// Read as a 14-bit bend, 84 * 128 + 40 = 10792, which is 2600 above the centre 8192. Each
		// Piano bends only its own channel.
		assertEquals(List.of("0.0: 90 60 100", "0.0: 91 60 100", "0.5: E0 40 84", "0.5: E1 40 84"), host.play(0.7).sentBack);
	}

	@Test
	public void beatTriggerPlaysThePianoOnEveryBeat() {
		// Pace and delay also count 1000000 per beat, so a note plays each beat and is held half a
		// beat.
		HostPlayer host = new HostPlayer(ensemble(NONE,
				selfOut(MODULEPIANO, beats("PianoTime", 0.5) + "<trigger><message type='beat' pace='1000000.0' delay='0.0'/></trigger>")));
		assertEquals(List.of("0.0: 90 60 100", "0.5: 80 60 0", "1.0: 90 60 100", "1.5: 80 60 0"), host.play(2).sentBack);
		// with a delay of a beat: from beat 1 on
		host = new HostPlayer(ensemble(NONE,
				selfOut(MODULEPIANO, beats("PianoTime", 0.5) + "<trigger><message type='beat' pace='1000000.0' delay='1000000.0'/></trigger>")));
		assertEquals(List.of("1.0: 90 60 100", "1.5: 80 60 0"), host.play(2).sentBack);
	}

	@Test
	public void midiFilterPassesOnlyTheNoteItIsSetTo() {
		// With EQUAL filter mode at note 60, the 62 is dropped and the 60 passes.
		HostPlayer host = new HostPlayer(ensemble(NONE,
				selfOut(MODULEMIDIFILTER, auto("RemapperNote", 60, null, "<fromMessage>false</fromMessage><filterMode>EQUAL</filterMode>") + SOURCE)));
		assertEquals(List.of("0.0: 90 60 100"), host.play(0.5, 0x90, 62, 100, 0x90, 60, 100).sentBack);
	}

	@Test
	public void midiRemapperSetsTheAmountAndChannelAndKeepsTheNote() {
		// Amount 50 replaces velocity 100 and channel index 3 gives status 93, while the note
		// stays 64.
		HostPlayer host = new HostPlayer(ensemble(NONE,
				selfOut(MODULEMIDIREMAPPER, fixed("RemapperVolume", 50) + fixed("RemapperChannel", 3) + SOURCE)));
		assertEquals(List.of("0.0: 93 64 50"), host.play(0.5, 0x90, 64, 100).sentBack);
	}

	@Test
	public void delaySendsTheNoteOneBeatLater() {
		HostPlayer host = new HostPlayer(ensemble(NONE, selfOut(MODULEDELAY, beats("DelayTime", 1) + TRIGGER)));
		assertEquals(List.of("1.0: 90 64 100"), host.play(1.5, 0x90, 64, 100).sentBack);
	}

	@Test
	public void delayStretchedByItsAutomation() {
		// DelayTime a beat, stretched by module 2: 0 + 2
		HostPlayer host = new HostPlayer(ensemble(NONE, selfOut(MODULEDELAY,
				auto("DelayTime", 1000000, MODULE2, "<fromtempo>true</fromtempo>").replace("SHIFT", "STRETCH") + TRIGGER)
				+ module2(MODULEADDITION, auto("ValueToolValue", 2))));
		// VST parameter 1 at 0 makes module 2 give 0 + 2, stretching the delay to 2 beats, so the
		// note played at 0.5 comes at 2.5.
		host.play(0.5).plugin.setParameter(0, 0);
		assertEquals(List.of("2.5: 90 64 100"), host.play(5, 0x90, 64, 100).sentBack);
	}

	@Test
	public void additionOfTheDelaysNoteWaitsForItAndForgetsItOnRestart() {
		// the note that module 2 delays, plus 20, as CC 7; the host stops and starts again before 64 is due (CC 7 is then 20)
		HostPlayer host = new HostPlayer(ensemble(NONE, ccOut(MODULEADDITION, auto("ValueToolValue", 20)
				+ "<source><valuegiver type='2'><message type='module' idmodule='2'/></valuegiver></source>")
				+ "<module id='2' type='" + MODULEDELAY + "'><outs><message type='module' idmodule='2'/></outs><export>false</export>"
				+ beats("DelayTime", 1) + TRIGGER + "</module>"));
		// The first note, due at beat 1.0, is dropped by the stop. The addition sends 20 at the
		// restart, then 67 + 20 = 87 a beat after the second note.
		host.play(0.5, 0x90, 64, 100).plugin.stopProcess();
		host.plugin.startProcess();
		assertEquals(List.of("0.5: B0 7 20", "1.5: B0 7 87"), host.play(2, 0x90, 67, 100).sentBack);
	}

	@Test
	public void delayWithoutTriggerGivesNoValue() throws Exception {
		// An empty ensemble; the Delay added to it has no trigger, so value giver 1 must be null.
		HostPlayer host = new HostPlayer(ensemble(NONE, ""));
		// as the editor adds a Delay and lists the value givers
		assertNull(((DefaultEnsemble) host.plugin.atvste.getCurrentEnsemble()).modules.add(MODULEDELAY).getTriggerValueGiver(1));
	}

	@Test
	public void lfoSendsItsSquareWave() {
		// square: 127 then 0 in each beat (LFOFreq)
		HostPlayer host = new HostPlayer(ensemble(NONE, ccOut(MODULELFO, param("LFOForm", 2))));
		// The value changes every half beat: 0 at 0.5, 127 at 1.0, 0 at 1.5.
		assertEquals(List.of("0.5: B0 7 0", "1.0: B0 7 127", "1.5: B0 7 0"), host.play(2).sentBack);
	}

	@Test
	public void randomWithoutRandomnessGoesUpAndDownEachBeat() {
		// LFOFRnd and LFOARnd are 0: 64 + 63 then 64 - 63, a beat (LFOFreq) each
		HostPlayer host = new HostPlayer(ensemble(NONE, ccOut(MODULERND, auto("LFOAPhase", 64) + auto("LFOAmplitude", 63))));
		assertEquals(List.of("1.0: B0 7 1", "2.0: B0 7 127"), host.play(3).sentBack);
		// an automated LFOFreq of 10 beats, longer than the 4 beats the period is counted by
		host = new HostPlayer(ensemble(NONE, ccOut(MODULERND, auto("LFOAPhase", 64) + auto("LFOAmplitude", 63)
				+ auto("LFOFreq", 10000000, "<valuegiver type='0'><message type='vst' id='0'/></valuegiver>", "<fromtempo>true</fromtempo>"))));
		// With LFOFreq at 10 beats, nothing comes before beat 10.
		assertEquals(List.of("10.0: B0 7 1"), host.play(12).sentBack);
	}

	@Test
	public void env1PtGoesToItsPointOverItsTime() {
		// from EnvVStart 0 at the note to EnvVDest 127 a beat later, then EnvTail: 0
		List<String> sent = new HostPlayer(ensemble(NONE, ccOut(MODULEENV1, auto("EnvVStart", 0) + TRIGGER)))
				.play(0.5).play(2, 0x90, 64, 100).sentBack;
		// The note comes in the block at beat 0.5. The ramp from 0 to 127 over one beat passes 64
		// at 1.0 and ends at 126 at 1.5, before the tail's 0.
		assertEquals("0.5: B0 7 2", sent.get(0));
		assertTrue(sent.contains("1.0: B0 7 64"));
		assertEquals(List.of("1.5: B0 7 126", "1.5: B0 7 0"), sent.subList(sent.size() - 2, sent.size()));
	}

	@Test
	public void env2PtsGoesUpThenDown() {
		List<String> sent = new HostPlayer(ensemble(NONE, ccOut(MODULEENV2, auto("EnvVStart", 0) + auto("EnvVDest#01", 127)
				+ auto("EnvVDest#02", 0) + TRIGGER))).play(0.5).play(3, 0x90, 64, 100).sentBack;
		// The value goes up to 127 by 1.5 and down to 0 by 2.5.
		assertEquals("0.5: B0 7 2", sent.get(0));
		assertTrue(sent.contains("1.5: B0 7 126"));
		assertEquals("2.5: B0 7 0", sent.get(sent.size() - 1));
	}

	@Test
	public void envConstHoldsItsValueForItsTime() {
		// EnvVStart for EnvTime (a beat), then EnvTail: 0
		HostPlayer host = new HostPlayer(ensemble(NONE, ccOut(MODULEENVCONST, auto("EnvVStart", 100) + TRIGGER)));
		// 100 is held from the note at 0.5 for a beat, then 0 is sent at 1.5.
		assertEquals(List.of("0.5: B0 7 100", "1.5: B0 7 0"), host.play(0.5).play(2, 0x90, 64, 100).sentBack);
	}

	@Test
	public void remapperDrivesThePianosVelocity() {
		HostPlayer host = new HostPlayer(ensemble(NONE, selfOut(MODULEPIANO, NOTE_FROM_TRIGGER + auto("PianoVolume", 0, MODULE2, "") + TRIGGER)
				+ module2(MODULEREMAPPER, param("RemapMinOut", 20) + param("RemapMaxOut", 40))));
		// 63.5 / 127 = 0.5, halfway from 20 to 40, so the velocity is 30.
		host.play(0.5).plugin.setParameter(0, 0.5f); // 63.5 of 0..127 onto 20..40
		assertEquals(List.of("0.5: 90 64 30", "1.5: 80 64 0"), host.play(2, 0x90, 64, 100).sentBack);
	}

	@Test
	public void additionDrivesTheMidiRemappersAmount() {
		HostPlayer host = new HostPlayer(ensemble(NONE,
				selfOut(MODULEMIDIREMAPPER, auto("RemapperVolume", 0, MODULE2, "<fromMessage>false</fromMessage>") + SOURCE)
				+ module2(MODULEADDITION, auto("ValueToolValue", 20))));
		host.play(0.5).plugin.setParameter(0, 0.5f); // 63.5 + 20
		// 83.5 is sent as 83.
		assertEquals(List.of("0.5: 90 64 83"), host.play(1, 0x90, 64, 100).sentBack);
	}

	@Test
	public void subtractionOfAMidiCCSendsItsValue() {
		HostPlayer host = new HostPlayer(ensemble(NONE, ccOut(MODULESOUSTRACTION, auto("ValueToolValue", 10)
				+ "<source><valuegiver type='0'><message type='midi' status='176' amount='-130.0' note='1' channel='0'/></valuegiver></source>")));
		assertEquals(List.of("0.0: B0 7 40"), host.play(0.5, 0xB0, 1, 50).sentBack); // 50 - 10
	}

	@Test
	public void subtractionOfANoteOnsVelocitySendsItsValue() {
		HostPlayer host = new HostPlayer(ensemble(NONE, ccOut(MODULESOUSTRACTION, auto("ValueToolValue", 10)
				+ "<source><valuegiver type='1'><message type='midi' status='144' amount='-130.0' note='-128' channel='0'/></valuegiver></source>")));
		assertEquals(List.of("0.0: B0 7 90"), host.play(0.5, 0x90, 64, 100).sentBack); // velocity 100 - 10
	}

	@Test
	public void additionOfThePianosNoteWaitsForTheNote() {
		// the Piano's note, taken from its trigger, is unavailable until a note is played, even one at the start
		byte[] chunk = ensemble(NONE, ccOut(MODULEADDITION, auto("ValueToolValue", 20)
				+ "<source><valuegiver type='2'><message type='module' idmodule='2'/></valuegiver></source>")
				+ "<module id='2' type='" + MODULEPIANO + "'><outs><message type='module' idmodule='2'/></outs><export>false</export>" + NOTE_FROM_TRIGGER + TRIGGER + "</module>");
		// Nothing is sent before the note. With the note at 0.5 the value comes at 0.5; with the
		// note in the first block it comes at 0.0.
		assertEquals(List.of("0.5: B0 7 84"), new HostPlayer(chunk).play(0.5).play(1, 0x90, 64, 100).sentBack); // 64 + 20
		assertEquals(List.of("0.0: B0 7 84"), new HostPlayer(chunk).play(0.5, 0x90, 64, 100).sentBack);
	}

	@Test
	public void removingAModuleFreesBothPianosItTriggersOrAutomates() {
		// module 2, a MIDI filter, triggers pianos 1 and 3
		DefaultEnsemble e = removeModule2(pianos1And3("<trigger><message type='module' idmodule='2'/></trigger>") + "<module id='2' type='"
				+ MODULEMIDIFILTER + "'><outs><message type='module' idmodule='2'/></outs><export>false</export>" + SOURCE + "</module>");
		// Once module 2 is gone, no trigger is left registered for either piano.
		assertEquals(Set.of(), e.triggers.ExportMessages());
		// module 2, an addition, drives the velocity of pianos 1 and 3
		e = removeModule2(pianos1And3(auto("PianoVolume", 50, MODULE2, "") + TRIGGER) + module2(MODULEADDITION, auto("ValueToolValue", 20)));
		// Likewise, no automation is left.
		assertEquals(Set.of(), e.automations.ExportMessages());
	}

	private static String pianos1And3(String content) {
		// Every quoted '1' in the module becomes '3', both its id and its outs, so content must
		// hold no other '1'.
		return selfOut(MODULEPIANO, content) + selfOut(MODULEPIANO, content).replace("'1'", "'3'");
	}

	/** Removes module 2 as the editor does. */
	private static DefaultEnsemble removeModule2(String modules) {
		DefaultEnsemble e = (DefaultEnsemble) new HostPlayer(ensemble(NONE, modules)).plugin.atvste.getCurrentEnsemble();
		// Module 2 is looked up by id, not by position.
		e.modules.remove(e.modules.getById(2));
		return e;
	}

	@Test
	public void outTakingTheNoteFromTheTriggerIsRefusedWithoutTrigger() throws Exception {
		// as the editor sets a CC out message whose controller is the trigger's note
		clModuleAbstract env = module1(new HostPlayer(ensemble(NONE, ccOut(MODULEENV1, auto("EnvVStart", 0)))));
		Object cc7 = env.getProducedMsg();
		// PARAM_TRIGGER as the controller needs a trigger. The env has none, so the change is
		// refused and the produced message stays as it was.
		assertThrows(RegisteringException.class, () -> env.setProducedMsg(new clMidiMsgOut(176, clMidiMsg.PARAM_VALUE, clMidiMsg.PARAM_TRIGGER, 0)));
		assertEquals(cc7, env.getProducedMsg());
	}

	@Test
	public void settingTheTriggerOrTheReleaserToNoneStopsIt() throws Exception {
		// as the editor sets the Piano's trigger to (none): it no longer plays
		HostPlayer host = new HostPlayer(ensemble(NONE, selfOut(MODULEPIANO, TRIGGER)));
		((itTriggerable) module1(host)).setTriggerMessage(null);
		// With the trigger set to none, no note plays.
		assertEquals(List.of(), host.play(1.5, 0x90, 64, 100).sentBack);
		// as the editor turns PianoTime, released by the note-off, to a value: the note lasts its 3 beats
		host = new HostPlayer(ensemble(NONE, selfOut(MODULEPIANO, auto("PianoTime", 3000000, null,
				"<fromtempo>true</fromtempo><releaser><message type='specialreleaser' mode='sameopposed'/></releaser>") + TRIGGER)));
		// With the releaser set to none, the note-off at beat 1 no longer ends the note. The note
		// played is 60, not taken from the trigger.
		for (clParamAbstract p : module1(host).Params())
			if (p.getName().equals("PianoTime")) ((itReleasable) p).setReleaseMessage(null);
		assertEquals(List.of("0.0: 90 60 100", "3.0: 80 60 0"), host.play(1, 0x90, 64, 100).play(4, 0x80, 64, 0).sentBack);
	}

	private static clModuleAbstract module1(HostPlayer host) {
		return ((DefaultEnsemble) host.plugin.atvste.getCurrentEnsemble()).modules.getById(1);
	}
}
