/*
 * Adds the itValuableFromTrigger interface to clParamNotAuto; both constructors forward their
 * arguments unchanged, with or without explicit min, max and increment.
 */
package Weldedex.Common.Compute;

public class clParamNotAutoFT extends clParamNotAuto implements itValuableFromTrigger{
	
	//	constructor
	public clParamNotAutoFT(clModuleAbstract module, String Name,float InitialValue, float min, float max, float inc
			) throws NullPointerException {
		super(module, Name,InitialValue, min, max, inc);
	}

	//	constructor
	public clParamNotAutoFT(clModuleAbstract module, String Name,float InitialValue
			) throws NullPointerException {
		super(module,Name,InitialValue);
	}


}
