/*
 * Value object pairing a triggerable source with the time it fired and the runtime message
 * involved. The fields are package-private and are set only in the constructor here.
 */
package Weldedex.Common.Compute;

public class  TriggeredEvent {
	public TriggeredEvent(itTriggerable source,long when, itRuntimeMsg trigger) {
		this.source = source;
		this.when = when;
		this.trigger = trigger;
	}
	
	long when;
	itTriggerable source;
	itRuntimeMsg trigger;

	
	public long getWhen() {
		return when;
	}

	public itTriggerable getSource() {
		return source;
	}

	public itRuntimeMsg getTrigger() {
		return trigger;
	}
}
