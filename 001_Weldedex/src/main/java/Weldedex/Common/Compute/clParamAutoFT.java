/*
 * Adds the itValuableFromTrigger interface to clParamAuto without new fields or methods; both
 * constructors forward their arguments unchanged, with or without explicit min, max and increment.
 */
package Weldedex.Common.Compute;

public class clParamAutoFT extends clParamAuto implements itValuableFromTrigger{


	//	constructor
	public clParamAutoFT(clModuleAbstract module, String Name,float InitialValue, float InitialSensitivity, float min, float max, float inc
			) throws NullPointerException {
		super(module ,Name,InitialValue, InitialSensitivity, min,max,inc);
	}

	//	constructor
	public clParamAutoFT(clModuleAbstract module, String Name,float InitialValue, float InitialSensitivity
			) throws NullPointerException {
		super(module ,Name,InitialValue, InitialSensitivity);
		
	}

}
