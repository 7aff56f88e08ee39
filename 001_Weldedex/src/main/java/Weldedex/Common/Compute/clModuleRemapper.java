/*
 * Linearly maps the source value from the input range [minIn, maxIn] onto the output range
 * [minOut, maxOut]. All four bounds are parameters read at the moment of computation, and by
 * default they map 0..127 onto -127..127.
 */
package Weldedex.Common.Compute;

public class clModuleRemapper
	extends clModuleAbstractValueTool{

	public clModuleRemapper(clModules parent, long id)
			throws IllegalArgumentException {
		super(parent, id);
	}

	private clParamAbstract parMaxIn;
	private clParamAbstract parMinIn;
	private clParamAbstract parMaxOut;
	private clParamAbstract parMinOut;
	
	@Override
	protected float _performTransformation(long now, float v) {
		// linear mapping of [minIn;maxIn] onto [minOut;maxOut]
		float f = (parMaxOut._getValue(now)-parMinOut._getValue(now))
				  /
				  (parMaxIn._getValue(now)-parMinIn._getValue(now));
		
		// Example with the defaults: f = (127 - (-127)) / (127 - 0) = 2, so an input of 64 gives 2
		// * (64 - 0) + (-127) = 1, and an input of 0 gives -127.
		return f*(v-parMinIn._getValue(now))+parMinOut._getValue(now);
	}

	@Override
	public clParamAbstract[] Params() {
		return new clParamAbstract[]{parMaxIn,parMaxOut,parMinIn,parMinOut};
	}
	
	@Override
	protected void InitParams() throws NullPointerException {
		this.parMaxIn = new clParamNotAuto(this,"RemapMaxIn",127.0F);
		this.parMinIn = new clParamNotAuto(this,"RemapMinIn",0.0F);
		this.parMaxOut = new clParamNotAuto(this,"RemapMaxOut",127.0F);
		this.parMinOut = new clParamNotAuto(this,"RemapMinOut",-127.0F);
	}

	@Override
	public int Type(){ return DefaultModuleConstructor.MODULEREMAPPER; }
	@Override
	public int SuperType(){ return DefaultModuleConstructor.MODULEVALUETOOLFAMILY; }
}
