package Weldedex.Common.Compute;

/** Substract a value from the current value returned by the triggering object.
 * Could be use to have a lfo between -1 and 1, thank's to a sine lfo and this
 * object.
 */
public class clModuleSoustraction extends clModuleAbstractValueTool {

	// >==========================================================>
	// |                 I N S T A N C E   F I E L D S
	// >==========================================================>

	private clParamAbstract parValue;

	// >==========================================================>
	// |               C O N S T R U C T O R S
	// >==========================================================>

	public clModuleSoustraction(clModules parent, long id)
			throws IllegalArgumentException {
		super(parent, id);
	}// of contructor

	// >==========================================================>
	// |                   M E T H O D S
	// >==========================================================>


	protected float _performTransformation(long now, float v) {
		// The parameter is read at the same time as the input. Example: a sine going from 0 to 2,
		// minus 1, goes from -1 to 1.
		return v - parValue._getValue(now);
	}




	public clParamAbstract[] Params() {
		return new clParamAbstract[] { parValue };
	}

	/**@hidden*/
	protected void InitParams() throws NullPointerException {
		// The default of 0 leaves the input unchanged until the value is set.
		parValue = new clParamAuto(this,"ValueToolValue",0.f,1.f);
	}

	/**@hidden*/
	public int Type() {
		return DefaultModuleConstructor.MODULESOUSTRACTION;
	}

	public int SuperType() {
		return DefaultModuleConstructor.MODULEVALUETOOLFAMILY;
	}

}// end of class
