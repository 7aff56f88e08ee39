/*
 * Adds a parameter to the source's value. The inherited value computation passes in the source's
 * value, or 0 when there is no source or it is unavailable, and the result is that value plus
 * parValue read at the same moment.
 */
package Weldedex.Common.Compute;

public class clModuleAddition
	extends clModuleAbstractValueTool
	{
	
	public clModuleAddition(clModules parent, long id)
			throws IllegalArgumentException {
		super(parent, id);
	}

	private clParamAbstract parValue;
	
	@Override
	protected float _performTransformation(long now, float v) {
		// Example: a source value of 10 with parValue at 0.5 gives 10.5.
		return v+parValue._getValue(now);
	}
	
	@Override
	public clParamAbstract[] Params() {
		return new clParamAbstract[]{parValue};
	}
	
	@Override
	protected void InitParams() throws NullPointerException {
		this.parValue = new clParamAuto(this,"ValueToolValue",0.0F,1.0F);
	}
	
	@Override
	public int Type(){ return DefaultModuleConstructor.MODULEADDITION; }
	@Override
	public int SuperType(){ return DefaultModuleConstructor.MODULEVALUETOOLFAMILY; }

}
