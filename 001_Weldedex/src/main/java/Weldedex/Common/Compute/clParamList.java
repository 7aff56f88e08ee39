/*
 * Parameter restricted to a fixed set of float values; setInitialValue accepts a value only if it
 * exactly equals one of the listed entries.
 */
package Weldedex.Common.Compute;

public class clParamList extends clParamAbstract {

	private float[] permittedvalues;
	
	public clParamList(clModuleAbstract module, String Name,float InitialValue, float[] permittedvalues
			) throws NullPointerException {
		super(module, Name,PARAMVALUELIST,InitialValue);
		
		this.permittedvalues = permittedvalues;
	}
	

	@Override
	public void setInitialValue(float value) throws IllegalArgumentException {
		for(int i =0; i<permittedvalues.length; i++) {
			if(value == permittedvalues[i]) {
				super.setInitialValue(value);
				return;
			}
		}
		throw new IllegalArgumentException("Value not in permitted values list.");
	}

	public float[] getPermittedValues() {
		// The array itself is returned, so changes made to it alter the permitted set.
		return permittedvalues;
	}
}
