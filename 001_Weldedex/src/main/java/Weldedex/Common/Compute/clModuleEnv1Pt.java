/*
 * Envelope module with a single point: after the inherited parameter setup, it appends one point,
 * with id 1 and value 127, to the inherited point list.
 */
package Weldedex.Common.Compute;

/**
 * Implementation of 1 point envelop
 */
public class clModuleEnv1Pt extends clModuleAbstractEnv {

	public clModuleEnv1Pt(clModules parent, long id) {
		super(parent, id);
	}
	
	@Override
	protected void InitParams() throws NullPointerException {
		super.InitParams();
		// simply add a point
		points.add(new clEnvelopPoint(this,1,127.0F));
	}
	
	@Override
	public int Type(){ return DefaultModuleConstructor.MODULEENV1; }
	
	@Override
	public int SuperType(){ return DefaultModuleConstructor.MODULEENVFAMILY; }
}
