/*
 * Boolean parameter stored as a float under PARAMVALUEBOOL, with true as 1 and false as 0; the
 * float setter rejects any other value.
 */
package Weldedex.Common.Compute;

public class clParamBool extends clParamAbstract {
	
	public clParamBool(clModuleAbstract module, String Name, boolean InitialValue
			) throws NullPointerException {
		super(module ,Name,PARAMVALUEBOOL,InitialValue ? 1 : 0);
	}
	

	@Override
	public void setInitialValue(float value) throws IllegalArgumentException {
		if((value == 0) || (value == 1)) {
			super.setInitialValue(value);
			return;
		}
		throw new IllegalArgumentException("Value out of bonds");
	}

	// typed method
	public void setInitialValue(boolean value) throws IllegalArgumentException {
		super.setInitialValue(value ? 1 : 0);
	}

	public boolean getInitialBoolValue() {
		// Any stored value other than exactly 1 reads as false.
		return (InitialValue == 1) ;
	}


}
