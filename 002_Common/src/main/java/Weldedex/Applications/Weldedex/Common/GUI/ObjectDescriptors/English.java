/*
 * Gives English display text to three module classes and their parameters by filling maps
 * inherited from DefaultEnglishObjectLabeler. All entries are put in the constructor, so they are
 * present as soon as an instance exists; module maps are keyed by class object, parameter names by
 * key string.
 */
package Weldedex.Applications.Weldedex.Common.GUI.ObjectDescriptors;

import java.awt.event.KeyEvent;

import Weldedex.Applications.Weldedex.Common.Compute.clModuleMidiFilter;
import Weldedex.Applications.Weldedex.Common.Compute.clModuleMidiRemapper;
import Weldedex.Applications.Weldedex.Common.Compute.clModulePiano;
import Weldedex.Common.GUI.ObjectLabeler.DefaultEnglishObjectLabeler;

public class English extends DefaultEnglishObjectLabeler {

    public English() {
        modulesTypeLabels.put(clModulePiano.class, "Piano");
        modulesTypeLabels.put(clModuleMidiRemapper.class, "Midi Remapper");
        modulesTypeLabels.put(clModuleMidiFilter.class, "Midi Filter");

        // Only two of the three module classes get a mnemonic; the filter has a label but no
        // mnemonic entry.
        modulesTypeMnemonic.put(clModulePiano.class, KeyEvent.VK_P);
        modulesTypeMnemonic.put(clModuleMidiRemapper.class, KeyEvent.VK_M);

        // Module-prefixed keys can share one label, e.g. PianoNote and RemapperNote both show
        // "Note".
        paramNames.put("PianoNote", "Note");
        paramNames.put("PianoVolume", "Velocity");
        paramNames.put("PianoChannel", "Channel");
        paramNames.put("PianoTime", "Duration");

        paramNames.put("RemapperStatus", "Status");
        paramNames.put("RemapperNote", "Note");
        paramNames.put("RemapperAmount", "Amount");
        paramNames.put("RemapperVolume", "Velocity");
        paramNames.put("RemapperChannel", "Channel");
        paramNames.put("RemapperCC", "CC");

        paramNames.put("unused", "(unused)");
        paramNames.put("Poly", "Polyphonic");
        paramNames.put("PitchRectify", "Adjust pitch with Pitch Bend messages");
        // The In and Out keys get identical labels, so "Min" alone does not say which side it
        // belongs to.
        paramNames.put("RemapMinIn", "Min");
        paramNames.put("RemapMaxIn", "Max");
        paramNames.put("RemapMinOut", "Min");
        paramNames.put("RemapMaxOut", "Max");
    }
}
