/*
 * Parameter without an automation layer; both constructors forward to clParamAbstractInt, one with
 * explicit min, max and increment and one without.
 */
package Weldedex.Common.Compute;

public class clParamNotAuto extends clParamAbstractInt {
	
	//	constructor
	public clParamNotAuto(clModuleAbstract module, String Name,float InitialValue, float min, float max, float inc
			) throws NullPointerException {
		super(module ,Name,InitialValue,min,max,inc);
	}

	//	constructor
	public clParamNotAuto(clModuleAbstract module, String Name,float InitialValue
			) throws NullPointerException {
		super(module ,Name,InitialValue);
	}



}
