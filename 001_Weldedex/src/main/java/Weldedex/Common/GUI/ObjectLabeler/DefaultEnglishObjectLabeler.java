/*
 * Builds every on-screen English name from three lookup tables filled in the constructor: module
 * class to label, module class to keyboard mnemonic, and parameter short name to label.
 * getMessageLabel works recursively: it names a parameter or a value giver by first naming the
 * object it belongs to and then adding its own part. A lookup that misses falls back differently
 * in each case: a parameter keeps its short name, a mnemonic becomes 0, a module type label is
 * null and an unknown family gives the empty string. The maps are protected and final, so a
 * subclass can add or overwrite entries from its own constructor once this one has run.
 */
package Weldedex.Common.GUI.ObjectLabeler;

import Weldedex.Common.Compute.DefaultModuleConstructor;
import Weldedex.Common.Compute.clModuleAbstract;
import Weldedex.Common.Compute.clModuleAddition;
import Weldedex.Common.Compute.clModuleEnv1Pt;
import Weldedex.Common.Compute.clModuleEnv2Pts;
import Weldedex.Common.Compute.clModuleEnv_Const;
import Weldedex.Common.Compute.clModuleLFO;
import Weldedex.Common.Compute.clModuleRemapper;
import Weldedex.Common.Compute.clModuleRnd;
import Weldedex.Common.Compute.clModuleSoustraction;
import Weldedex.Common.Compute.clModuledelay;
import Weldedex.Common.Compute.clParamAbstract;
import Weldedex.Common.Compute.clVSTMsg;
import Weldedex.Common.Compute.itValueGiver;

import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

/**
 * English texts of the framework's own modules and parameters.
 * Applications extend it and add their own texts to the protected maps.
 */
public class DefaultEnglishObjectLabeler implements itObjectLabeler {

    /**
     * Read by getModuleTypeLabel; a module class with no entry gets null there, so each module
     * type needs its entry here or in a subclass.
     */
    protected final Map<Class<? extends clModuleAbstract>, String> modulesTypeLabels = new HashMap<Class<? extends clModuleAbstract>, String>();
    /**
     * Values are KeyEvent.VK_ codes, each key getting a distinct one; getModuleTypeMnemonic turns
     * a missing entry into 0.
     */
    protected final Map<Class<? extends clModuleAbstract>, Integer> modulesTypeMnemonic = new HashMap<Class<? extends clModuleAbstract>, Integer>();
    /**
     * Keyed by parameter short name; a second put with the same key replaces the text, which lets
     * a subclass change one of these labels.
     */
    protected final Map<String, String> paramNames = new HashMap<String, String>();

    /**
     * Indexed directly by getValueGiverDescription: index 0 gives Value, 1 Velocity, 2 Note and 3
     * Channel.
     */
    private static final String[] valueGiverDescriptions = {"Value", "Velocity", "Note", "Channel"};

    public DefaultEnglishObjectLabeler() {
        modulesTypeLabels.put(clModuleLFO.class, "LFO");
        modulesTypeLabels.put(clModuleRnd.class, "Random");
        modulesTypeLabels.put(clModuleEnv1Pt.class, "Envelope (1 point)");
        modulesTypeLabels.put(clModuleEnv2Pts.class, "Envelope (2 points)");
        modulesTypeLabels.put(clModuleEnv_Const.class, "Constant");
        modulesTypeLabels.put(clModuledelay.class, "Delay");
        modulesTypeLabels.put(clModuleRemapper.class, "Remapper");
        modulesTypeLabels.put(clModuleAddition.class, "Addition");
        modulesTypeLabels.put(clModuleSoustraction.class, "Subtraction");

        modulesTypeMnemonic.put(clModuleLFO.class, KeyEvent.VK_L);
        modulesTypeMnemonic.put(clModuleRnd.class, KeyEvent.VK_R);
        modulesTypeMnemonic.put(clModuleEnv1Pt.class, KeyEvent.VK_1);
        modulesTypeMnemonic.put(clModuleEnv2Pts.class, KeyEvent.VK_2);
        modulesTypeMnemonic.put(clModuleEnv_Const.class, KeyEvent.VK_C);
        modulesTypeMnemonic.put(clModuledelay.class, KeyEvent.VK_D);
        modulesTypeMnemonic.put(clModuleRemapper.class, KeyEvent.VK_E);
        modulesTypeMnemonic.put(clModuleAddition.class, KeyEvent.VK_A);
        modulesTypeMnemonic.put(clModuleSoustraction.class, KeyEvent.VK_S);

        paramNames.put("LFOForm", "Form");
        paramNames.put("LFOFFactor", "Form factor");
        paramNames.put("LFOFreq", "Period");
        paramNames.put("LFOPhase", "Phase");
        paramNames.put("LFOAmplitude", "Amplitude");
        paramNames.put("LFOAPhase", "Offset");
        paramNames.put("LFOFRnd", "Period randomness");
        paramNames.put("LFOARnd", "Amplitude randomness");

        paramNames.put("EnvVStart", "Start value");
        paramNames.put("EnvVDest", "Value");
        paramNames.put("EnvTime", "Time");
        paramNames.put("EnvFFactor", "Form factor");
        paramNames.put("EnvForm", "Form");
        paramNames.put("EnvTail", "Tail");

        paramNames.put("DelayTime", "Delay");
        paramNames.put("ValueToolValue", "Value");
        paramNames.put("RemapMinIn", "Min in");
        paramNames.put("RemapMaxIn", "Max in");
        paramNames.put("RemapMinOut", "Min out");
        paramNames.put("RemapMaxOut", "Max out");
    }

    /**
     * The order of the tests matters: an object that is both a parameter and a value giver is
     * named as a parameter, and null is answered first because it would otherwise reach
     * o.toString() and throw.
     */
    public String getMessageLabel(Object o) {
        if (o == null) return "(none)";
        if (o instanceof clModuleAbstract) return ((clModuleAbstract) o).getLabel();
        if (o instanceof clVSTMsg) return ((clVSTMsg) o).getLabel();
        if (o instanceof clParamAbstract) {
            clParamAbstract p = (clParamAbstract) o;
            // Names the parameter through its owning module: a module labelled LFO 1 with short
            // name LFOFreq and a null id gives "LFO 1 - Period"; a non-null id is appended after a
            // space.
            return getMessageLabel(p.module) + " - " + getParameterLabel(p.getShortName())
                    + (p.getId() != null ? " " + p.getId() : "");
        }
        // The parent must differ from the giver itself, otherwise naming the parent would call
        // this method again on the same object without end; a giver that is its own parent falls
        // through to toString().
        if (o instanceof itValueGiver && ((itValueGiver) o).getParentMessage() != o) {
            itValueGiver giver = (itValueGiver) o;
            String label = getMessageLabel(giver.getParentMessage());
            // With type 1 the suffix is " (Velocity)"; for a parent label "<html>C3</html>" the 7
            // characters of </html> are cut, the suffix inserted and the tag put back, giving
            // "<html>C3 (Velocity)</html>", while a plain label just gets the suffix appended.
            String desc = " (" + getValueGiverDescription(giver.getValueType()) + ")";
            // keep the description inside the html of MIDI message labels
            return label.endsWith("</html>") ? label.substring(0, label.length() - 7) + desc + "</html>" : label + desc;
        }
        // Any object not recognised above is named by its own toString().
        return o.toString();
    }

    /**
     * No range check: a type outside 0..3 throws ArrayIndexOutOfBoundsException from the array
     * access.
     */
    public String getValueGiverDescription(int type) {
        return valueGiverDescriptions[type];
    }

    /**
     * Falls back to the short name itself when no English text is registered, so "LFOFreq" gives
     * "Period" while an unregistered "Foo" gives "Foo".
     */
    public String getParameterLabel(String shortName) {
        String label = paramNames.get(shortName);
        return label != null ? label : shortName;
    }

    /**
     * Returns null for a module class with no registered label, so callers that show the text must
     * expect null.
     */
    public String getModuleTypeLabel(Class<? extends clModuleAbstract> moduleClass) {
        return modulesTypeLabels.get(moduleClass);
    }

    /**
     * Unboxes the stored key code; a class with no entry maps to 0, meaning no mnemonic.
     */
    public int getModuleTypeMnemonic(Class<? extends clModuleAbstract> moduleClass) {
        Integer mnemonic = modulesTypeMnemonic.get(moduleClass);
        return mnemonic != null ? mnemonic : 0;
    }

    /**
     * Case labels are the compile-time family constants of DefaultModuleConstructor; a value
     * matching none of the six yields the empty string rather than null.
     */
    public String getModuleSuperTypeLabel(int superType) {
        switch (superType) {
            case DefaultModuleConstructor.MODULELFOFAMILY: return "LFOs";
            case DefaultModuleConstructor.MODULEENVFAMILY: return "Envelopes";
            case DefaultModuleConstructor.MODULEPIANOFAMILY: return "Piano";
            case DefaultModuleConstructor.MODULEMIDITOOLFAMILY: return "MIDI tools";
            case DefaultModuleConstructor.MODULEVALUETOOLFAMILY: return "Value tools";
            case DefaultModuleConstructor.MODULEDIVERSFAMILY: return "Miscellaneous";
            default: return "";
        }
    }
}
