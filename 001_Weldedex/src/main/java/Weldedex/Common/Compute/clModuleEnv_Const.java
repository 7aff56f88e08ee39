package Weldedex.Common.Compute;

public class clModuleEnv_Const extends clModuleAbstractEnv {
	
	public clModuleEnv_Const(clModules parent, long id) {
		super(parent, id);
	}
	
	@Override
	protected void InitParams() throws NullPointerException {
		super.InitParams();
		// simply add a point
		points.add(new clEnvelopPointCst(this,1));
	}
	
	@Override
	public int Type(){ return DefaultModuleConstructor.MODULEENVCONST; }
	@Override
	public int SuperType(){ return DefaultModuleConstructor.MODULEENVFAMILY; }

/**
 * The envelop point for Constant enveloper
 */
	class clEnvelopPointCst extends clEnvelopPoint{
		public clEnvelopPointCst(clModuleAbstractEnv module, int id) {
			super(module, id,0.0F);
		}
		@Override
		protected void _ComputeValue(long now) {
			// Computed at most once per moment; a now not later than the last one returns at once.
			if (lastComputedTime>=now) return;
			
			// Once finished, only lastComputedTime advances; value and reallength keep their final
			// values.
			if ( previousState==enTimableState.FINISHED) {
				lastComputedTime = now;
				return;
			}
			
			enTimableState state = parPointTime.getState(now);
			
			// lastComputedTime and previousState stay unchanged, so a call at the same now will
			// try again.
			if (state == enTimableState.NOT_YET_STARTED) {

				// _ComputeValue cannot be done, so we stop the action here, and try again
				// until parPointTime is correctly initiated
				return;
			}
			
			// time to calculate
			value=v0;
			
			if (state == enTimableState.FINISHED){
				
				// reallength was already taken on a LASTTIME pass, so it is only computed here
				// when that pass never happened.
				if (previousState != enTimableState.LASTTIME)
				reallength = parPointTime._getEndingTimeValue(now) - startTime;
				
			} else if (state == enTimableState.LASTTIME){
				reallength = parPointTime._getEndingTimeValue(now) - startTime;
			}
			lastComputedTime = now;
			previousState = state;

		}

		@Override
		public clParamAbstract[] Params() {
			return new clParamAbstract[]{parPointTime};
		}
	}
}
