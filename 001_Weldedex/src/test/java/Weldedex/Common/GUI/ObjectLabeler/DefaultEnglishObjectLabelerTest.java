/*
 * Checks the texts of the default English labeler: modules before and after naming, module
 * parameters including numbered envelope ones, an unknown parameter key, and a value giver of a
 * MIDI message.
 */
package Weldedex.Common.GUI.ObjectLabeler;

import static org.junit.Assert.assertEquals;

import Weldedex.Common.Compute.DefaultEnsemble;
import Weldedex.Common.Compute.DefaultMessageConstructor;
import Weldedex.Common.Compute.DefaultModuleConstructor;
import Weldedex.Common.Compute.clMidiMsgReceivable;
import Weldedex.Common.Compute.clModuleAbstract;
import Weldedex.Common.Compute.clParamAbstract;
import Weldedex.Common.Compute.itValueGiver;
import Weldedex.Common.Misc.ATVSTECentral;

import org.junit.Before;
import org.junit.Test;

public class DefaultEnglishObjectLabelerTest {

    private final DefaultEnglishObjectLabeler labeler = new DefaultEnglishObjectLabeler();
    private DefaultEnsemble ensemble;

    @Before
    public void setUp() {
        // Registered as the shared labeler, so code that asks ATVSTECentral for the descriptor
        // uses this same instance.
        ATVSTECentral.setDescriptor(labeler);
        ATVSTECentral.setConstructor(new DefaultModuleConstructor());
        ATVSTECentral.setMessageConstructor(new DefaultMessageConstructor());
        ensemble = new DefaultEnsemble(0, 60f);
    }

    private static clParamAbstract param(clModuleAbstract m, String name) {
        for (clParamAbstract p : m.Params())
            if (p.getName().equals(name)) return p;
        throw new IllegalArgumentException(name);
    }

    @Test
    public void testModuleAndParameterTexts() throws Exception {
        clModuleAbstract lfo = ensemble.modules.add(DefaultModuleConstructor.MODULELFO);
        // An unnamed module shows its type label in parentheses; after setName, the name takes its
        // place.
        assertEquals("Module - (LFO)", labeler.getMessageLabel(lfo));
        assertEquals("Module - (LFO) - Period", labeler.getMessageLabel(param(lfo, "LFOFreq")));
        lfo.setName("Wobble");
        assertEquals("Module - Wobble - Form factor", labeler.getMessageLabel(param(lfo, "LFOFFactor")));
    }

    @Test
    public void testEnvelopePointParameterKeepsItsNumber() throws Exception {
        clModuleAbstract env = ensemble.modules.add(DefaultModuleConstructor.MODULEENV2);
        // The key's number 02 is kept in the label as 2.
        assertEquals("Module - (Envelope (2 points)) - Time 2", labeler.getMessageLabel(param(env, "EnvTime#02")));
    }

    @Test
    public void testUnknownParameterFallsBackToItsKey() {
        // With no label known for the key, the key itself is returned.
        assertEquals("NoSuchParam", labeler.getParameterLabel("NoSuchParam"));
    }

    @Test
    public void testValueGiverOfMidiMessageStaysInsideItsHtml() throws Exception {
        clMidiMsgReceivable note = new clMidiMsgReceivable(144, -128f, 60, 0);
        itValueGiver velocity = note.getTriggerValueGiver(itValueGiver.TYPE_VELOCITY);
        // The message's text is HTML, so the velocity label goes just before the closing html tag.
        assertEquals(note.toString().replace("</html>", " (Velocity)</html>"), labeler.getMessageLabel(velocity));
    }
}
