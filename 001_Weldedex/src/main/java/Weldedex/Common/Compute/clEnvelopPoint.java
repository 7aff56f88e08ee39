/*
 * One stage of an envelope owned by a clModuleAbstractEnv, ramping linearly from a start value to
 * a target value over a timer-controlled duration. _Start records the start value and time and
 * triggers the timer parameter. _ComputeValue then derives the value from the timer's state,
 * caching by time so repeated calls at one instant do no work. _getValue and _getDuration compute
 * before reading, and ReInitialize resets the parameters and the stage state.
 */
package Weldedex.Common.Compute;

public class clEnvelopPoint {

    private clModuleAbstractEnv module;
    
    protected clParamAbstract parPointVal;
    protected clParamTimer parPointTime;
    protected clParamAbstract parPointForm;
    protected clParamAbstract parPointFFactor;

    public static final int ENVCURVED = 0;
    public static final int ENVLINEAR = 1;

    /**
     * Choices offered by the form parameter, which starts at 1, the value of ENVLINEAR.
     */
    private static float[] parPointCurvedValues = {0f, 1f};
    
    protected enTimableState previousState = enTimableState.NOT_YET_STARTED;
    protected float v0;
    protected float value;

    protected long lastComputedTime = Long.MIN_VALUE;
    protected long startTime = Long.MIN_VALUE;
    /**
     * Measured length from start to the timer's real end, known once the timer reaches LASTTIME or
     * FINISHED. ReInitialize sets it to Long.MAX_VALUE.
     */
    protected long reallength;

    public clEnvelopPoint(clModuleAbstractEnv module, int id, float defvalue){
            if (module == null){
                throw new NullPointerException("The envelop point must belong to a module");
            }
            this.module = module;
            parPointVal = new clParamAutoFT(module,
                    buildParamName(enDefEnvParamTypes.VALUE, id), defvalue, 1,
                    Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY, 1f);
            parPointTime = new clParamTimerFT(module,
                    buildParamName(enDefEnvParamTypes.TIME, id), 1000000f, 1f); //Initial: 1s
            parPointFFactor = new clParamNotAuto(module,
                    buildParamName(enDefEnvParamTypes.FFACTOR, id), 0f, -4f, 4f, 1f);
            parPointForm = new clParamList(module,
                    buildParamName(enDefEnvParamTypes.FORM, id), 1f, parPointCurvedValues);
    }

    public static enum enDefEnvParamTypes {
        VALUE ("EnvVDest"),
        TIME ("EnvTime"),
        FFACTOR ("EnvFFactor"),
        FORM ("EnvForm");

        private String label;

        enDefEnvParamTypes(String label){
            this.label = (label != null ? label : "");
        }

        public String getLabel(){
            return label;
        }
    };

    /**
     * Joins the type's label with the point id through clParamAbstract.buildParamName.
     */
    public static String buildParamName(enDefEnvParamTypes type, int id){
        return clParamAbstract.buildParamName(type.getLabel(), id);
    }

    public enTimableState _getState(long now){
        return parPointTime.getState(now);
    }

    /**
     * Throws IllegalArgumentException while the timer has not started.
     */
    public float _getValue(long now) throws IllegalArgumentException{
	_ComputeValue(now);
	if (parPointTime.getState(now) == enTimableState.NOT_YET_STARTED){
	    throw new IllegalArgumentException("Point not yet started");
	}
	return value;
    }

    /**
     * Before the end this is the timer's current duration value; from LASTTIME on it is the
     * measured length.
     */
    public long _getDuration(long now){
	_ComputeValue(now);
        enTimableState state = parPointTime.getState(now);
	if ((state == enTimableState.FINISHED)
		|| (state == enTimableState.LASTTIME)){
	    return reallength;
	} else {
	    return (long) parPointTime._getValue(now);
	}
    }

    /**
     * Skips times already computed. Once FINISHED has been recorded, the value stays frozen and
     * only the time advances. Before the timer starts nothing is recorded, so the next call tries
     * again.
     */
    protected void _ComputeValue(long now){
	if (lastComputedTime >= now){
	    return;
	} else if (previousState == enTimableState.FINISHED){
	    lastComputedTime = now;
	    return;
	}
	enTimableState state = parPointTime.getState(now);
	if (state == enTimableState.NOT_YET_STARTED){
	    return;
	} else if (state == enTimableState.FINISHED){
	    // The final value is read at the timer's real end rather than at now, so a late call still
	    // gets the target as it stood at the end.
	    if (previousState != enTimableState.LASTTIME){ //otherwise, values have already been computed!
                long realend = parPointTime._getEndingTimeValue(now);
		value = parPointVal._getValue(realend);
                reallength = realend - startTime;
	    }
	} else if (state == enTimableState.LASTTIME){
	    value = parPointVal._getValue(now);
            reallength =  parPointTime._getEndingTimeValue(now) - startTime;
	} else {
            // Linear ramp from v0 toward the current target. Example: v0 0, target 10, duration
            // 1000000 and 250000 elapsed give 0 + 250000 * 10 / 1000000 = 2.5.
            value = ((float) (now - startTime) * (parPointVal._getValue(now) - v0)
                    / parPointTime._getValue(now)
                ) +
                v0;
	}
	lastComputedTime = now;
        previousState = state;
    }

    /**
     * Triggers the timer with an event at now, records the start, then computes right away.
     */
    public void _Start(long now, float startvalue){
	v0 = startvalue;
	parPointTime.TriggerPerformed(new TriggeredEvent(null, now, null));
	startTime = now;
	lastComputedTime = lastComputedTime - 1; //so that it gets computed now
        _ComputeValue(now);
    }

    /**
     * Resets all four parameters and the stage state. Because lastComputedTime becomes now,
     * computation only happens for later times.
     */
    public void ReInitialize(long now){
	parPointVal.ReInitialize(now);
        parPointTime.ReInitialize(now);
        parPointForm.ReInitialize(now);
        parPointFFactor.ReInitialize(now);
	previousState = enTimableState.NOT_YET_STARTED;
        reallength = Long.MAX_VALUE;
	lastComputedTime = now;
	startTime = Long.MIN_VALUE;
    }

    public float getInitialValue(){
        return parPointVal.getInitialValue();
    }

    /**
     * Exposes only the timer and value parameters.
     */
    public clParamAbstract[] Params(){
        return new clParamAbstract[] {
            parPointTime,
            parPointVal
        };
    }

}
