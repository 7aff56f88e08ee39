/*
 * Adds the itValuableFromTrigger interface to clParamDuration; the constructor forwards its
 * arguments unchanged.
 */
package Weldedex.Common.Compute;

public class clParamDurationFT extends clParamDuration implements itValuableFromTrigger {

	//	constructor
	public clParamDurationFT(clModuleAbstract module, String Name, float InitialValue, float InitialSensivity) {
		super(module, Name,InitialValue, InitialSensivity);
	}

}
