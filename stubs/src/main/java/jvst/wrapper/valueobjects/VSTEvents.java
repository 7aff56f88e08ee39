// Stand-in for jVSTwRapper's jvst.wrapper.valueobjects.VSTEvents: the events of one processing block.
package jvst.wrapper.valueobjects;

public class VSTEvents {

	private VSTEvent[] events = new VSTEvent[0];

	public VSTEvent[] getEvents() { return events; }
	public void setEvents(VSTEvent[] events) { this.events = events; }
	public void setNumEvents(int numEvents) {}
}
