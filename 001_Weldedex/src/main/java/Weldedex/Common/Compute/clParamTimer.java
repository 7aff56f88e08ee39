/*
 * Duration parameter that acts as a timer started by its module's trigger. The constructor
 * subscribes it to the module's TriggerPerformed events. Each event sets startTime and moves state
 * to RUNNING, or to WAITING_FOR_RELEASE when a releaser message is set. _getValue advances state
 * through LASTTIME to FINISHED by comparing now against startTime plus the computed duration.
 * _Release ends a waiting timer by fixing the duration to the elapsed time. A releaser and an
 * automation source exclude each other: each setter refuses when the other is present.
 */
package Weldedex.Common.Compute;

import Weldedex.Common.Misc.ATVSTECentral;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class clParamTimer extends clParamDuration implements itReleasable, TriggerPerformedListener{
	
	/**
	 * When non-null, each trigger waits for a release instead of running for the computed
	 * duration.
	 */
	protected itReleaseMsg ReleaserMessage = null;
	protected enTimableState state = enTimableState.NOT_YET_STARTED;
	protected long startTime = Long.MIN_VALUE;

//	constructor
	public clParamTimer(clModuleAbstract module, String Name,float InitialValue, float InitialSensitivity
			) {
		super(module ,Name,InitialValue, InitialSensitivity);
		
		// watching for triggers as we'll need to autoreleased
		if(!(module instanceof itTriggerable)) throw new GenericRuntimeException("clParamTime is only allowed in a triggerable module");
		((itTriggerable)module).addTriggerPerformedListener(this);
	}
	
	
	@Override
	public float _getValue(long now, itRuntimeMsg trigger) {
		
		if(now> lastComputedTime ){ // if there is any deeper unique effect (not only automation), don't forget to move this clause below (and replace if with else)
			
			// LASTTIME lasts for exactly one time step; the first later call turns it into
			// FINISHED and returns the frozen value.
			if(state==enTimableState.LASTTIME) state = enTimableState.FINISHED;

			// we know it's over
			if(state==enTimableState.FINISHED) return value;

			// now handle value
			if(state== enTimableState.WAITING_FOR_RELEASE)
				value = Long.MAX_VALUE ;

			// we set the value
			else super._getValue(now, trigger);

			lastComputedTime = now;
			if(state==enTimableState.NOT_YET_STARTED) return value; // no ending time before the first trigger
			
			// we update the state
			long plannedEnd = _getEndingTimeValue(now);
			// Example: startTime 1000 and a computed duration of 500 give plannedEnd 1500. At now
			// 1500 the state becomes LASTTIME; at any later now it goes straight to FINISHED.
			if(now == plannedEnd) state = enTimableState.LASTTIME;
			else if(now > plannedEnd) state = enTimableState.FINISHED;
			
		}
		
		return value;
	}
	

	
	/**
	 * Before the first trigger the state is returned as is; otherwise the value is recomputed
	 * first, since state moves only during that computation.
	 */
	public enTimableState getState(long now) {
		if(state == enTimableState.NOT_YET_STARTED) return state;
		
		_getValue(now);
		return state;
	}
	
	
	/**
	 * Throws before the first trigger because startTime is still Long.MIN_VALUE.
	 */
	public long _getEndingTimeValue(long now) throws IllegalArgumentException {
		if(state == enTimableState.NOT_YET_STARTED) throw new IllegalArgumentException("Not yet started");
		long t = (long) _getValue(now);
		// While waiting for release the value is Long.MAX_VALUE held in a float, and the cast back
		// to long saturates to Long.MAX_VALUE. The end therefore stays unbounded instead of being
		// offset by startTime.
		if(t == Long.MAX_VALUE) return t;
		return t + startTime;
	}




	// Release
	@Deprecated
	public boolean isAlreadyReleased() {
		ATVSTECentral.logger().log4.println("PPP "+toString()+(state!= enTimableState.WAITING_FOR_RELEASE ? 
				" is not releasable or has already been released" : " is waiting for release"));
		return state!=enTimableState.WAITING_FOR_RELEASE;
	}

	
	/**
	 * The releaser must work with the module's current trigger message and cannot be set while an
	 * automation source exists. Registration happens before the field is assigned, so a throw
	 * leaves the old releaser in place.
	 */
	public void setReleaseMessage(itReleaseMsg newReleaser) throws Exception{
		
		// check adequacy
		if(newReleaser != null) newReleaser.willWorkWhenTriggeredBy(((itTriggerable)module).getTriggerMessage());
		if(newReleaser != null && AutomationMessage != null)
			throw new RegisteringException("This parameter cannot be releasable. It is already automated");
			
		// register
		module.parent.ensemble.releasers.register(this, newReleaser);
		// store (this should never throw an exception as message has been checked above)
		this.ReleaserMessage = newReleaser;
		
		// Tell
		module.parent.ensemble.IndicateStateChanged();

	}
	
	public itReleaseMsg getReleaseMessage() {
		return ReleaserMessage;
	}
	
	/**
	 * A release at the very instant of the start is ignored, and the timer keeps waiting.
	 */
	public void _Release(itRuntimeMsg releaser, long now){
		// equal but just after starttime, thus probably caused by same midi msg
		if(now == startTime)
		{
			ATVSTECentral.logger().log3.println(toString()+" gets released but i'm just triggered. So I wait for next release.");
			return;
		}
		// if not just started
		if(state==enTimableState.WAITING_FOR_RELEASE){
			ATVSTECentral.logger().log3.println(toString()+" gets released");
			// Example: a timer started at 1000 and released at 1800 gets a duration of 800.
			// LASTTIME lets the value be read once more before FINISHED, and stamping
			// lastComputedTime keeps the same now from recomputing it.
			value = now - startTime;
			state = enTimableState.LASTTIME;
			lastComputedTime = now;
		}
		else{
			ATVSTECentral.logger().log3.println(toString()+" gets released but i've already been released. So it doesnt't change anything");
		}
	}
	
	/**
	 * True only while waiting with a releaser set that accepts the incoming message; getState
	 * refreshes the state for now first.
	 */
	public boolean _isWaitingForThis(itRuntimeMsg releaser, long now) {
		itReleaseMsg m = getReleaseMessage();
		enTimableState state = getState(now);
		if(state == enTimableState.WAITING_FOR_RELEASE
				&& m != null && m._isCompatible(releaser)) return true;
		return false;
	}


	/**
	 * Every trigger restarts the run, even one already under way, by overwriting startTime and
	 * state.
	 */
	public void TriggerPerformed(TriggeredEvent e){
		startTime = e.getWhen();
		if( ReleaserMessage != null) { // if no releaser it is auto-released, timing is constant but started each time
			ATVSTECentral.logger().log3.println("PPP "+toString()+" retriggered and thus reinitialized");
			state = enTimableState.WAITING_FOR_RELEASE;
		}
		else state = enTimableState.RUNNING;
	}

	@Override
	public void ReInitialize(long now) {
		super.ReInitialize(now);
		// Returns to the pre-trigger state, so _getEndingTimeValue throws again until the next
		// trigger.
		this.startTime = Long.MIN_VALUE;
		this.state = enTimableState.NOT_YET_STARTED;
	}

	@Override
	public itTriggerable getTriggerable() {
		return (itTriggerable)module;
	}

	@Override
	public void setAutomationMessage(itValueGiver msg) throws RegisteringException{
		if(msg != null && ReleaserMessage != null)
			throw new RegisteringException("This parameter cannot be automated. It is already relasable");
		super.setAutomationMessage(msg);
	}


	@Override
	public Element DescribeAsXML(Document doc) {
		Element elParam = super.DescribeAsXML(doc);

		// release
		if(ReleaserMessage != null){
			Element elReleaserMsg = doc.createElement("releaser");
			elParam.appendChild(elReleaserMsg);
			elReleaserMsg.appendChild(ReleaserMessage.DescribeAsXML(doc));
		}

		return elParam;
	}
	@Override
	protected void FillFromXML(Element elParam, DefaultEnsemble ensemble, List<Exception> warnings) throws LoadException{
		super.FillFromXML(elParam, ensemble, warnings);

		// Release
		Element elReleaser = (Element)elParam.getElementsByTagName("releaser").item(0);
		itReleaseMsg message;
		try {
			// No releaser element clears any existing releaser; a failure in loading or checking
			// the message becomes a warning.
			if(elReleaser != null) {
				Element elMessage = (Element)elReleaser.getElementsByTagName("message").item(0);
				message = (itReleaseMsg)clModuleAbstract.GetMessageFromXML(DefaultMessageConstructor.CONTEXTRELEASER, elMessage, ensemble, warnings);
				setReleaseMessage(message /*  can be null  */ );
			}
			else{
				setReleaseMessage(null);
			}
		} catch (Exception ex) {
			warnings.add(new LoadException(toString() + ": Cannot add releaser message", ex));
		}



	}




}
