package Weldedex.Common.Compute;

import Weldedex.Common.GUI.itModulePanel;

import java.util.List;

/**
 * An object implementing this class holds a way to generate modules when
 * restoring an ensemble. In fact this class will deliver the class
 * corresponding to the type.
 * 
 */
public interface itModulesConstructor {

    /**
     * Declared to throw GenericException, so callers must handle a module class it cannot place.
     */
    public int SuperType(Class<? extends clModuleAbstract> moduleType) throws GenericException;

    public Class<? extends clModuleAbstract> getClassForType(int type) throws IllegalArgumentException;
    
    /**
     * @return A list of the available modules, or an empty list.
     */
    public List<Class<? extends clModuleAbstract>> getAvailableModuleTypes();
    /**
     * Declared to throw IllegalArgumentException for a module it cannot give a panel class for.
     */
    public Class<? extends itModulePanel> getClassModulePanel(clModuleAbstract module) throws IllegalArgumentException;
}
