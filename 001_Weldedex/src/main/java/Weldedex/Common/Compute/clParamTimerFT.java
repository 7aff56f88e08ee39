/*
 * Adds the itValuableFromTrigger interface to clParamTimer; the constructor forwards its arguments
 * unchanged.
 */
package Weldedex.Common.Compute;

public class clParamTimerFT extends clParamTimer implements itValuableFromTrigger {

	//	constructor
	public clParamTimerFT(clModuleAbstract module, String Name, float InitialValue, float InitialSensitivity) {
		super(module, Name, InitialValue, InitialSensitivity);
	}


}
