/*
 * Extends the default module constructor with three module types: piano, MIDI remapper and MIDI
 * filter. It maps each one between its integer code, its class, its family and, for remapper and
 * filter, its panel class. Each lookup checks these three first and defers any other type to the
 * superclass.
 */
package Weldedex.Applications.Weldedex.Common.Compute;

import Weldedex.Applications.Weldedex.Common.GUI.clModulePanelMidiFilter;
import Weldedex.Applications.Weldedex.Common.GUI.clModulePanelMidiRemapper;
import Weldedex.Common.Compute.DefaultModuleConstructor;
import Weldedex.Common.Compute.GenericException;
import Weldedex.Common.Compute.clModuleAbstract;
import Weldedex.Common.GUI.itModulePanel;

import java.util.ArrayList;
import java.util.List;

/**
 * Module constructor providing the module types of DefaultModuleConstructor plus:
 *   - clModuleConstructor.MODULEMIDIFILTER:
 *         clModuleMidiFilter
 *   - clModuleConstructor.MODULEMIDIREMAPPER:
 *         clModuleMidiRemapper
 *   - clModuleConstructor.MODULEPIANO:
 *         clModulePiano
 */
public class clModuleConstructor extends DefaultModuleConstructor {

    /**
     * The piano code doubles as its own family in SuperType.
     */
    public final static int MODULEPIANO = 16;
    protected final static Class<? extends clModuleAbstract> MODULEPIANO_CLASS = clModulePiano.class;

    /**
     * The codes must differ from each other and from other case labels, since getClassForType
     * switches on them and duplicate case labels do not compile.
     */
    public final static int MODULEMIDIREMAPPER = 32 + 2;
    protected final static Class<? extends clModuleAbstract> MODULEMIDIREMAPPER_CLASS = clModuleMidiRemapper.class;

    public final static int MODULEMIDIFILTER = 32 + 5;
    protected final static Class<? extends clModuleAbstract> MODULEMIDIFILTER_CLASS = clModuleMidiFilter.class;
    private List<Class<? extends clModuleAbstract>> moduleTypes = new ArrayList<>();

    /**
     * The list holds the superclass types first, then remapper, filter and piano, in that order.
     */
    public clModuleConstructor() {
        moduleTypes.addAll(super.getAvailableModuleTypes());
        moduleTypes.add(MODULEMIDIREMAPPER_CLASS);
        moduleTypes.add(MODULEMIDIFILTER_CLASS);
        moduleTypes.add(MODULEPIANO_CLASS);
    }

    @Override
    public int SuperType(Class<? extends clModuleAbstract> moduleClass) throws GenericException {
        // Remapper and filter both report the inherited MODULEMIDITOOLFAMILY; any other class is
        // resolved by the superclass.
        if (MODULEPIANO_CLASS.equals(moduleClass))
            return MODULEPIANO;
        else if (MODULEMIDIREMAPPER_CLASS.equals(moduleClass))
            return MODULEMIDITOOLFAMILY;
        else if (MODULEMIDIFILTER_CLASS.equals(moduleClass))
            return MODULEMIDITOOLFAMILY;
        else
            return super.SuperType(moduleClass);
    }

    @Override
    public Class<? extends clModuleAbstract> getClassForType(final int type) throws IllegalArgumentException {
        switch (type) {
            case MODULEPIANO:
                return MODULEPIANO_CLASS;
            case MODULEMIDIREMAPPER:
                return MODULEMIDIREMAPPER_CLASS;
            case MODULEMIDIFILTER:
                return MODULEMIDIFILTER_CLASS;
            default:
                return super.getClassForType(type);
        }
    }

    @Override
    public List<Class<? extends clModuleAbstract>> getAvailableModuleTypes() {
        // Returns the instance's own list, so a caller that modifies it changes the types this
        // constructor reports.
        return moduleTypes;
    }

    @Override
    public Class<? extends itModulePanel> getClassModulePanel(final clModuleAbstract module) throws IllegalArgumentException {
        // The piano has no panel mapping here, so the superclass decides its panel.
        if (module.Type() == MODULEMIDIREMAPPER)
            return clModulePanelMidiRemapper.class;
        else if (module.Type() == MODULEMIDIFILTER)
            return clModulePanelMidiFilter.class;
        else
            return super.getClassModulePanel(module);
    }
}
