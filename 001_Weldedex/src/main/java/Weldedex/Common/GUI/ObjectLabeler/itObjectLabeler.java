package Weldedex.Common.GUI.ObjectLabeler;

import Weldedex.Common.Compute.clModuleAbstract;

/**
 * Gives every text that names a thing on screen.
 */
public interface itObjectLabeler {

    /**
     * @param o A message, module, value giver, parameter... or {@code null}
     * @return The text naming this object
     */
    public String getMessageLabel(Object o);

    /**
     * @param type One of the {@code itValueGiver.TYPE_} constants
     */
    public String getValueGiverDescription(int type);

    /**
     * @return The label of the parameter; never {@code null}
     */
    public String getParameterLabel(String shortName);

    public String getModuleTypeLabel(Class<? extends clModuleAbstract> moduleClass);

    /**
     * @return The {@code KeyEvent.VK_} mnemonic of the module type, 0 for none
     */
    public int getModuleTypeMnemonic(Class<? extends clModuleAbstract> moduleClass);

    /**
     * @param superType A module family of {@code DefaultModuleConstructor}
     */
    public String getModuleSuperTypeLabel(int superType);
}
