package Weldedex.Common.Compute;

/**
 * Implementation of 2 points envelop
 */

public class clModuleEnv2Pts extends clModuleAbstractEnv{

	public clModuleEnv2Pts(clModules parent, long id) {
		super(parent, id);
	}
	
	@Override
	protected void InitParams() throws NullPointerException {
		super.InitParams();
		// simply add two points (one for the increase, one for the decrease)
		points.add(new clEnvelopPoint(this,1,0.0F));
		// Points are appended in id order, 1 then 2, so the list order matches their ids.
		points.add(new clEnvelopPoint(this,2,127.0F));
	}
	
	@Override
	public int Type(){ return DefaultModuleConstructor.MODULEENV2; }
	@Override
	public int SuperType(){ return DefaultModuleConstructor.MODULEENVFAMILY; }

}
