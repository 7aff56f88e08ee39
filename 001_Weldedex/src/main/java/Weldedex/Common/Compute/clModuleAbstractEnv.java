package Weldedex.Common.Compute;

import Weldedex.Common.Misc.ATVSTECentral;

import java.util.ArrayList;
import java.util.List;

/**
The abstract ancestor for envelop generators (Weldedex.Common.Compute).
This is an abstract class and should be derived to be used.
All envelop generators are triggerable and outable.
*/
public abstract class clModuleAbstractEnv extends clModuleAbstractTriggerable implements itOutable, itTriggerMsg 
{
	/**
	Whether the envelop has finished; while finished, the value is not recomputed
	*/
	protected boolean finished = true;
	/**
	The last triggering message, used to restart the envelop at its end
	when the tail is TAILRESTART
	*/
	itRuntimeMsg lastTriggerMessage = null;
	/**
	* The points of the enveloppes
	*/
	List<clEnvelopPoint> points;
	/**
	 * -1 while not triggered or after ReInitialize; _Trigger sets it to 0.
	 */
	int currentPointIndex = -1;
	/** EnvTail const for keeping the ending value */
	public static final int TAILEND = 1;
	/** EnvTail const for going back to the starting value */
	public static final int TAILSTART = 2;
	/** EnvTail const for going to zero */
	public static final int TAILZERO = 3;
	/** EnvTail const for restarting the envelop */
	public static final int TAILRESTART = 5;
	/**
	* For multi-choice phase - ending types
	*/
	protected float[] parTailValues; 
	/**
	* The tail type (one of the TAIL constants)
	*/
	protected clParamAbstract parTail;
	/**
	* Initial Envelop Value
	*/
	protected clParamAbstract parVal0;
	/**
	* Envelop starting value
	*/
	protected float v0;
	/**
	* Envelop ending value
	*/
	protected float v1;	

	/**
	* This module as a runtime msg array
	*/
	itRuntimeMsg[] thisAsRuntimeMsgArray = {this};

	/**
	Constructor
	@param parent The parent container
	@param id The unique Id
	*/
	public clModuleAbstractEnv(clModules parent, long id)
	{
		super(parent, id);
	}

	/**
	Gets the parameters of the module
	@return The params for this module
	*/
	public clParamAbstract[] Params()
	{
		// Order of the parameters: the start value, then each point's parameters in point order,
		// then the tail.
		List<clParamAbstract> pp = new ArrayList<clParamAbstract>(10);
		pp.add(this.parVal0);
		// Adds points parameters;
		for(clEnvelopPoint point : this.points)
		{
			clParamAbstract[] ppp = point.Params();
			for(int i = 0;i < ppp.length;i++)
				pp.add(ppp[i]);
		}
		
		pp.add(this.parTail);
		clParamAbstract[] ppa = new clParamAbstract[pp.size()];
		return pp.toArray(ppa);
	}
	/**
	Inits the parameters of the module
	@throws NullPointerException
	*/
	protected void InitParams() throws NullPointerException
	{
		this.parTailValues = new float[]{clModuleAbstractEnv.TAILEND,clModuleAbstractEnv.TAILSTART,clModuleAbstractEnv.TAILZERO,clModuleAbstractEnv.TAILRESTART};
		// The tail defaults to TAILZERO; its allowed values are the four TAIL constants.
		this.parTail = new clParamList(this,"EnvTail",(float)clModuleAbstractEnv.TAILZERO,this.parTailValues);
		// Start value defaults to 127 and is unbounded.
		this.parVal0 = new clParamAutoFT(this,"EnvVStart",127f,1f,Float.NEGATIVE_INFINITY,Float.POSITIVE_INFINITY,1f);
		this.points = new ArrayList<clEnvelopPoint>(1);
	}
	
	/**
	* This module's value giver
	*/
	private itValueGiver giver = new clModuleAbstract.clAbstractModuleValueGiver(this,itValueGiver.TYPE_BASEVALUE)
	{
		public float _getValue(long now)
		{
			// Goes through _computeValue, so the per-timestamp caching also applies to this giver.
			return clModuleAbstractEnv.this._computeValue(now);
		}
		public boolean _isAvailable(long now)
		{
			return clModuleAbstractEnv.this.available;
		}
	};

	/**
	* This module's value giver
	*/
	private itValueGiver[] ThisAsATriggerValueGiverArray = {this.giver};
	
	public itValueGiver[] getTriggerValueGivers()
	{
		return this.ThisAsATriggerValueGiverArray;
	}
	
	public itValueGiver getTriggerValueGiver(int type)
	{
		if(type == itValueGiver.TYPE_BASEVALUE)
			return this.giver;
		return null;
	}

	/**
	Computes the value at the nth timestamp
	@param now The timestamp at which we want the value
	@return The value at this newest timestamp
	@throws NeverTriggeredTriggerException from the parent computation
	*/
	protected float _computeValue(long now) throws NeverTriggeredTriggerException
	{
		super._computeValue(now);

		// The value is computed at most once per timestamp; a call with the same or an earlier
		// timestamp returns the cached value without advancing the points.
		if(now > this.lastComputedTime)
		{
			// Not yet computed at this timestamp
			clEnvelopPoint point;
			if(!this.finished)
			{
				enTimableState state = enTimableState.FINISHED;
				
				for(int i = 0;i < this.points.size();i++)
				{
					point = this.points.get(i);
					state = point._getState(now);

					if(state == enTimableState.NOT_YET_STARTED)
					{
						// The point has not started yet: start it from where
						// the previous point ends
						clEnvelopPoint prevPoint = this.points.get(i - 1);
						// A later point is started lazily, from the previous point's ending time
						// and value, so the curve stays continuous between points.
						point._Start(prevPoint.parPointTime._getEndingTimeValue(now),prevPoint._getValue(now));
						state = enTimableState.RUNNING;

						this.currentPointIndex = i;
						break;
					}

					else if(state == enTimableState.FINISHED)
						continue;
		
					// This point is running or at its last time
					this.currentPointIndex = i;
					// Only the last point may report LASTTIME; on any earlier point it counts as
					// RUNNING, so the tail is applied only at the end of the whole envelope.
					state = state == enTimableState.LASTTIME && i == this.points.size() - 1 ? enTimableState.LASTTIME : enTimableState.RUNNING; // Only the last point send the finished flag automatically.
					break;
				}
				
				// At this point, we should have a resulting state
				if(state == enTimableState.FINISHED)
				{
					this.currentPointIndex = this.points.size() - 1;
					long l = this._getEnvelopLength(now);

					ATVSTECentral.logger().log4.print("###We have outreached the envelop's length. ");
					// The tail parameter is a float and is compared as an int.
					if((int)this.parTail._getValue(now) == clModuleAbstractEnv.TAILRESTART && this.lastTriggerMessage != null)
					{
						ATVSTECentral.logger().log4.print("We need to restart so we do it. ");
						// Restarts at the envelope's theoretical end rather than at now, so cycles
						// stay back to back: triggered at 1000 with a length of 500, the new cycle
						// starts at 1500 even if it is first noticed at 1620.
						this._Trigger(this.lastTriggerMessage,this.lastTriggeredTimestamp + l);

						// It now can be computed so we do it.
						this._computeValueDuringEnvelop(now);
					}
					else
					{
						// We have outreached the last point's timestamp
						this._computeValueDuringEnvelop(this.lastTriggeredTimestamp + l);
						this.v1 = this.value;
						this.finished = true;
								
						// TAILRESTART without a stored message has no case here, so the value
						// stays at v1.
						switch((int)this.parTail._getValue(now))
						{
							case clModuleAbstractEnv.TAILEND :
								this.value = this.v1;
								break;
							case clModuleAbstractEnv.TAILSTART :
								// Go back to the starting value
								this.value = this.v0;
								break;
							case clModuleAbstractEnv.TAILZERO :
								this.value = 0f;
								break;
						}

						// We reset previous trigger message to allow further checking
						// on this message
						this.lastTriggerMessage = null;
						ATVSTECentral.logger().log4.print("We don't need to restart. We gets an estimation of the real ending value " +
										"v1: " + this.v1 + " and computing the trails's value: " + this.value);
					}
				}
				else if (state == enTimableState.LASTTIME)
				{
					// This is the last timestamp and we are at its end. We do the same
					// things as above
					if((int)this.parTail._getValue(now) == clModuleAbstractEnv.TAILRESTART && this.lastTriggerMessage != null)
					{
						ATVSTECentral.logger().log4.print("###We have just reached the envelop's length and we need to restart so we do it. ");
						// At LASTTIME the end is exactly now, so the restart is timestamped now.
						this._Trigger(this.lastTriggerMessage,now);

						// It now can be computed so we do it.
						this._computeValueDuringEnvelop(now);
					}
					else
					{
						this._computeValueDuringEnvelop(now);
						this.v1 = this.value;
						// We reset previous trigger message to allow further checking
						// on this message
						this.lastTriggerMessage = null;
					}
				}
				else
				{
					// We are still in the points. It computes new value
					this._computeValueDuringEnvelop(now);
					ATVSTECentral.logger().log4.println("###We are still in the points. Computes new value: " + this.value);
				}
			}
			// Else we should do nothing
			this.lastComputedTime = now;
		}

		return this.value;
	}

	/**
	 * Compute the value of the envelop based on currently accessed point index
	 * @param now the timestamp when we want the value
	 */
	private void _computeValueDuringEnvelop(long now)
	{
		this.value = this.points.get(this.currentPointIndex)._getValue(now);
	}

	/**
	Gets the total length for the envelop
	@param now New timestamp from which to get the length
	@return The length of the envelop
	*/
	protected long _getEnvelopLength(long now)
	{
		long time = 0;
		for(clEnvelopPoint point : this.points)
			time += point._getDuration(now);
		return time;
	}

	/**
	Gets the runtime value.
	@param now The timestamp at which the value is requested
	@return The value at that timestamp
	@see #_giveValue(long,int)
	*/
	public float _giveValue(long now)
	{
		return this._computeValue(now);
	}

	/**
	* Gets the runtime value; the index is ignored
	* @param now The timestamp at which the value is requested
	* @param valueindex The index of the value to get
	* @return The value at that timestamp
	*/
	public float _giveValue(long now, int valueindex) throws IndexOutOfBoundsException
	{
		return this._computeValue(now);
	}

	/**
	Asks the module whether it can trigger
	@param now The timestamp
	@param msg The external source message
	@return An array of the messages that can be triggered by the source message
	*/
	public itRuntimeMsg[] _canTrigger(long now, itExternalRuntimeMessage msg)
	{
		if(!this._isAvailable(now))
			return null;

		if(this.trigger == null)
			return null;

		// Else, checks if trigger can do it
		if(this.trigger._canTrigger(now,msg) != null)
			return this.thisAsRuntimeMsgArray;

		return null;
	}
	/**
	Bypasses all modules until the final and corresponding message is reached
	@return The 'real' trigger message that will be triggered, in chain
	*/
	public itTriggerMsg getRealTriggerMsg()
	{
		return this;
	}
	/**
	* Trigger this module and it will follow the envelop's process
	* @param trigger The triggering message
	* @param now The timestamp for the triggering
	*/
	public void _Trigger(itRuntimeMsg trigger, long now)
	{
		super._Trigger(trigger,now);
		this.finished = false;
		// The starting value is evaluated against the triggering message, so it can depend on it.
		this.v0 = this.parVal0._getValue(now,trigger);
		this.lastTriggerMessage = trigger;
		
		// Prepares the points
		for(clEnvelopPoint point : this.points)
			point.ReInitialize(now);

		this.currentPointIndex = 0;
		// Only the first point is started here; the others are started on demand in _computeValue.
		this.points.get(0)._Start(now,this.v0);
	}
	/**
	Reinitializes the internal state of the module
	@param now The timestamp that is marked as the new initial
	*/
	public void ReInitialize(long now)
	{
		super.ReInitialize(now);
		
		this.finished = true;
		for(clEnvelopPoint point : this.points)
			point.ReInitialize(now);

		switch((int)this.parTail._getValue(now))
		{
			case clModuleAbstractEnv.TAILEND :
			{
				// Use the initial value of the last point
				this.value = this.points.get(this.points.size() - 1).getInitialValue();
				break;
			}
			case clModuleAbstractEnv.TAILSTART :
			case clModuleAbstractEnv.TAILRESTART:
			{
				// Use the initial starting value
				this.value = this.parVal0.getInitialValue();
				break;
			}
			case clModuleAbstractEnv.TAILZERO :
			{
				this.value = 0f;
				break;
			}
			// Any unknown tail value resets to 0, like TAILZERO.
			default : 
			{
				this.value = 0f;
				break;
			}
		}
		this.currentPointIndex = -1;
	}
}
