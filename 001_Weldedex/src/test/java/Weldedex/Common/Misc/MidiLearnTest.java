package Weldedex.Common.Misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Weldedex.Applications.Weldedex.vst.Compute.ATVSTE_vst;
import Weldedex.Common.Compute.clMidiMsg;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import jvst.wrapper.VSTPluginAdapter;
import jvst.wrapper.valueobjects.VSTEvent;
import jvst.wrapper.valueobjects.VSTEvents;
import jvst.wrapper.valueobjects.VSTMidiEvent;
import jvst.wrapper.valueobjects.VSTTimeInfo;

import org.junit.Before;
import org.junit.Test;

public class MidiLearnTest {

    private ATVSTE_vst plugin;
    private final List<clMidiMsg> learned = new ArrayList<clMidiMsg>();
    private MidiLearn learn;

    @Before
    public void setUp() {
        VSTPluginAdapter.host = new VSTPluginAdapter.Host() {
            public VSTTimeInfo getTimeInfo(int filter) {
                VSTTimeInfo time = new VSTTimeInfo();
                time.setSampleRate(44100);
                time.setTempo(120);
                return time;
            }
            public void sendVstEventsToHost(VSTEvents events) {}
            public String getHostProductString() { return "MidiLearnTest"; }
            public int canHostDo(String feature) { return 0; }
        };
        plugin = new ATVSTE_vst(0L);
        // The callback appends each learned message to the list the tests read.
        learn = new MidiLearn(learned::add);
    }

    /** the host passes one MIDI event to the plug-in; then the learner has had its Swing call */
    private void play(int status, int data1, int data2) throws Exception {
        VSTMidiEvent event = new VSTMidiEvent();
        // Type 1 marks the event as MIDI; the fourth data byte is padding.
        event.setType(1);
        event.setData(new byte[] {(byte) status, (byte) data1, (byte) data2, 0});
        VSTEvents events = new VSTEvents();
        events.setEvents(new VSTEvent[] {event});
        plugin.processEvents(events);
        // An empty Swing call returns only after earlier Swing tasks, including the learner's,
        // have run.
        SwingUtilities.invokeAndWait(() -> {});
    }

    private void toggle() {
        ((JToggleButton) learn.getGuiControler()).doClick();
    }

    @Test
    public void testPlayedNoteReachesTheLearnerButNotItsRelease() throws Exception {
        toggle();
        assertTrue(learn.isLearning());
        play(0x90, 60, 100);
        // The note-off on the same note must not be learned; only the note-on is, with its
        // velocity 100 as the amount.
        play(0x80, 60, 0);
        assertEquals(1, learned.size());
        assertEquals(0x90, learned.get(0).status());
        assertEquals(60, learned.get(0).note());
        assertEquals(100f, learned.get(0).amount(), 0f);
    }

    @Test
    public void testNothingIsLearnedAfterToggledOff() throws Exception {
        toggle();
        // A second click turns learning off and detaches the plug-in's receiver, so later MIDI
        // reaches no learner.
        toggle();
        assertFalse(learn.isLearning());
        assertNull(plugin.getReceiver());
        play(0x90, 60, 100);
        assertEquals(0, learned.size());
    }
}
