package Weldedex.Common.Compute;

import Weldedex.Common.GUI.DefaultModulePanel;
import Weldedex.Common.GUI.clModulePanelRemapper;
import Weldedex.Common.GUI.itModulePanel;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps module type codes to classes, classes to family codes, and modules to panel classes. Type
 * codes and family codes are separate code spaces: MODULELFO and MODULELFOFAMILY are both 0x4, and
 * MODULEDELAY equals MODULEMIDITOOLFAMILY, without any link between them.
 */
public class DefaultModuleConstructor implements itModulesConstructor
{

	//For super type
	/**
	 * Module super type for LFOs 
	 * @see #SuperType(Class)
	 */
	public static final int MODULELFOFAMILY = 0x4;
	/**
	 * Module super type for envelopes
	 * @see #SuperType(Class)
	 */
	public static final int MODULEENVFAMILY = 0x8;
	/**
	 * Module super type for piano-like modules
	 * @see #SuperType(Class)
	 */
	public static final int MODULEPIANOFAMILY = 0x10;
	/**
	 * Module super type for midi manipulation tools
	 * @see #SuperType(Class)
	 */
	public static final int MODULEMIDITOOLFAMILY = 0x20;
	/**
	 * Module super type for value manipulation tools <br/>
	 * (For mathematic tools)
	 * @see #SuperType(Class)
	 */
	public static final int MODULEVALUETOOLFAMILY = 0x40;
	/**
	 * Module super type for divers tools <br/>
	 * (For Delay, etc...)
	 * @see #SuperType(Class)
	 */
	public static final int MODULEDIVERSFAMILY = 0x80;
	
	//LFO block ---------------------------------------------------------------------------------------------------->
	/**
	 * Type code for clModuleLFO
	 * @see #getClassForType(int)
	 */
	public static final int MODULELFO = 0x4;
	/**
	 * The clModuleLFO type
	 */
	protected static final Class<? extends clModuleAbstract> MODULELFO_CLASS = clModuleLFO.class;
	
	//clRandom ----------------------------------------------------------------------------------------------------->
	/**
	 * Type code for clModuleRnd
	 * @see #getClassForType(int)
	 */
	public static final int MODULERND = 0x5;
	/**
	 * The random module belongs to the LFO family in SuperType.
	 */
	protected static final Class<? extends clModuleAbstract> MODULERND_CLASS = clModuleRnd.class;
	
	// Env block --------------------------------------------------------------------------------------------------->
	/**
	 * Type code for clModuleEnv1Pt
	 * @see #getClassForType(int)
	 */
	public static final int MODULEENV1 = 0x8;
	protected static final Class<? extends clModuleAbstract> MODULEENV1_CLASS = clModuleEnv1Pt.class;
	/**
	 * Type code for clModuleEnv_Const
	 * @see #getClassForType(int)
	 */
	public static final int MODULEENVCONST = 0x9;
	protected static final Class<? extends clModuleAbstract> MODULEENVCONST_CLASS = clModuleEnv_Const.class;
	/**
	 * Type code for clModuleEnv2Pts
	 * @see #getClassForType(int)
	 */
	public static final int MODULEENV2 = 0xA;
	protected static final Class<? extends clModuleAbstract> MODULEENV2_CLASS = clModuleEnv2Pts.class;
	//------------------------------------------------------------------------------------------------------------->
	
	// Delay block ------------------------------------------------------------------------------------------------->
	/**
	 * Type code for clModuledelay
	 * @see #getClassForType(int)
	 */
	public static final int MODULEDELAY = 0x20;
	/**
	 * Delay belongs to the divers family, not the MIDI tool family, despite sharing its number.
	 */
	protected static final Class<? extends clModuleAbstract> MODULEDELAY_CLASS = clModuledelay.class;
	
	// Mathematic tools block -------------------------------------------------------------------------------------->
	/**
	 * Type code for clModuleRemapper
	 * @see #getClassForType(int)
	 */
	public static final int MODULEREMAPPER = 0x21;
	protected static final Class<? extends clModuleAbstract> MODULEREMAPPER_CLASS = clModuleRemapper.class;
	/**
	 * Type code for clModuleAddition
	 * @see #getClassForType(int)
	 */
	public static final int MODULEADDITION = 0x23;
	protected static final Class<? extends clModuleAbstract> MODULEADDITION_CLASS = clModuleAddition.class;
	/**
	 * Type code for clModuleSoustraction
	 * @see #getClassForType(int)
	 */
	public static final int MODULESOUSTRACTION = 0x24;
	protected static final Class<? extends clModuleAbstract> MODULESOUSTRACTION_CLASS = clModuleSoustraction.class;
	//------------------------------------------------------------------------------------------------------------->
	
	public DefaultModuleConstructor()
	{
		super();
		// This order is the order getAvailableModuleTypes reports; ENVCONST follows ENV2 here,
		// unlike in the code numbering.
		moduleTypes.add(MODULELFO_CLASS);
		moduleTypes.add(MODULERND_CLASS);
		moduleTypes.add(MODULEENV1_CLASS);
		moduleTypes.add(MODULEENV2_CLASS);
		moduleTypes.add(MODULEENVCONST_CLASS);
		moduleTypes.add(MODULEDELAY_CLASS);
		moduleTypes.add(MODULEREMAPPER_CLASS);
		moduleTypes.add(MODULEADDITION_CLASS);
		moduleTypes.add(MODULESOUSTRACTION_CLASS);
	}
	
	/**
	 * @see itModulesConstructor#SuperType(Class)
	 */
	public int SuperType(Class<? extends clModuleAbstract> moduleClass) throws GenericException
	{
		// Matching uses class equality, so subclasses of these modules are not recognised. A null
		// class ends in NullPointerException while building the message, not in GenericException.
		if (MODULELFO_CLASS.equals(moduleClass)) return MODULELFOFAMILY;
		else if (MODULERND_CLASS.equals(moduleClass)) return MODULELFOFAMILY;
		else if (MODULEENV1_CLASS.equals(moduleClass)) return MODULEENVFAMILY;
		else if (MODULEENV2_CLASS.equals(moduleClass)) return MODULEENVFAMILY;
		else if (MODULEENVCONST_CLASS.equals(moduleClass)) return MODULEENVFAMILY;
		else if (MODULEREMAPPER_CLASS.equals(moduleClass)) return MODULEVALUETOOLFAMILY;
		else if (MODULEADDITION_CLASS.equals(moduleClass)) return MODULEVALUETOOLFAMILY;
		else if (MODULESOUSTRACTION_CLASS.equals(moduleClass)) return MODULEVALUETOOLFAMILY;
		else if (MODULEDELAY_CLASS.equals(moduleClass)) return MODULEDIVERSFAMILY;
		else throw new GenericException("Cannot find the super-type of the module Class : " + moduleClass.toString());
	}

	/**
	 * Field initialisers run before the constructor body, so this list exists when the constructor
	 * fills it despite appearing later.
	 */
	private List<Class<? extends clModuleAbstract>> moduleTypes = new ArrayList<Class<? extends clModuleAbstract>>();
	
	/**
	 * @see itModulesConstructor#getClassForType(int)
	 */
	public Class<? extends clModuleAbstract> getClassForType(int type) throws IllegalArgumentException
	{
		// A new module type must be added here, in SuperType and in the constructor's list, or it
		// is known to only some of them.
		switch (type)
		{
			case MODULERND: return MODULERND_CLASS;
			case MODULELFO: return MODULELFO_CLASS;
			case MODULEENV1: return MODULEENV1_CLASS;
			case MODULEENVCONST: return MODULEENVCONST_CLASS;
			case MODULEENV2: return MODULEENV2_CLASS;
			case MODULEREMAPPER: return MODULEREMAPPER_CLASS; 
			case MODULEADDITION: return MODULEADDITION_CLASS;
			case MODULESOUSTRACTION: return MODULESOUSTRACTION_CLASS;
			case MODULEDELAY: return MODULEDELAY_CLASS;
			default: throw new IllegalArgumentException("getClassForType(int type): Unknown type of Module");
		}
	}
	
	public List<Class<? extends clModuleAbstract>> getAvailableModuleTypes()
	{
		// Callers get this constructor's own list, so changes made through it change what is
		// reported afterwards.
		return moduleTypes;
	}
	
	public Class<? extends itModulePanel> getClassModulePanel(clModuleAbstract module) throws IllegalArgumentException
	{
		// The family test comes first, so a module in the LFO or envelope family always gets the
		// default panel, whatever its type code.
		int stype = module.SuperType();
		if (stype == MODULELFOFAMILY
			|| stype == MODULEENVFAMILY
			) return DefaultModulePanel.class;
		else if (module.Type() == MODULEREMAPPER)
		{
			return clModulePanelRemapper.class;
		}
		else return DefaultModulePanel.class;
	}
}
