/*
 * Holds up to 256 MIDI events in timestamp order, using two rows of slots where only row is
 * current. add appends, export and get read, and purge drops events from the front. After the
 * first purge, row stays 1, and the remaining events are shifted down within it. Every public
 * method is synchronized on the stack.
 */
package Weldedex.Common.Compute;

import Weldedex.Common.Misc.ATVSTECentral;

public class MidiEventsStack { 
	
	private static final int MAX_CONCURRENT_MIDIEVENTS = 256;
	private clMidiEvent[][] events = new clMidiEvent[2][MAX_CONCURRENT_MIDIEVENTS];
	private int size = 0;
	private int row = 0;
	
	
	public synchronized int size() {
		return size;
	}
	 
	public synchronized void add(clMidiEvent ev) throws FullStackException, InvalidSynchronizationException {
		if (size == MAX_CONCURRENT_MIDIEVENTS) throw new FullStackException();
		// Equal timestamps are accepted. Example: with a last timestamp of 1000, 999 is rejected
		// with "1000 - 999".
		if (size > 0 && ev.timestamp < events[row][size-1].timestamp) throw new InvalidSynchronizationException(events[row][size-1].timestamp,ev.timestamp);

		events[row][size] = ev;
		size++;
	}
	
	public synchronized clMidiEvent[]  export() {
		clMidiEvent[] evts = new clMidiEvent[size];
		System.arraycopy(events[row], 0, evts, 0, size);
		return evts;
	}
	
	/**
	 * Only the upper bound is checked here. A negative index fails in the array access with
	 * ArrayIndexOutOfBoundsException, a subclass of IndexOutOfBoundsException.
	 */
	public synchronized  clMidiEvent get(int index) throws IndexOutOfBoundsException {
		if (index >= size) throw new IndexOutOfBoundsException("Out of stack bounds");
		return events[row][index];
	}


	/**
	 * Drops the first nbElements events. Example: with 5 events, purge(2) leaves the former events
	 * 2 to 4 at slots 0 to 2 and size 3. Purging as many or more than size empties the stack, and
	 * zero or a negative count changes nothing.
	 */
	public synchronized void purge(int nbElements) {
		if (nbElements <= 0) return;
		
		int oldrow = row;
		int oldsize = size;
		row ++;
		if (row == 2) row = 1;
		size = 0;
		
		if (nbElements < oldsize) {
			ATVSTECentral.logger().log3.println("Purge less than all events from stack");
			for (int i=nbElements; i < oldsize; i++) {
				// Copying runs from higher slots into lower ones, so a shift within the same row
				// reads each slot before it is overwritten.
				events[row][size++] = events[oldrow][i];
			}
		}
	}

	public synchronized void purgeAll() {
		purge(size);
	}
	
	/**
	 * Inner, non-static class: creating one needs an enclosing stack, and its constructors are
	 * package-private.
	 */
	public class FullStackException extends GenericRuntimeException {
		FullStackException() {
			super("The stack is full");
		}
	}
	
	public class  InvalidSynchronizationException extends GenericRuntimeException {
		InvalidSynchronizationException() {
			super("The event is not time-ordered with the previous one");
		}
		
		InvalidSynchronizationException(long prev,long now) {
			super("The event is not time-ordered with the previous one: " + prev + " - " + now);
		}
	}

	@Override
	public void finalize() {
		for (int i=0 ; i< 2; i++){
			for (int k=0;k < size;k++) {
				events[i][k] = null;
			}
		}
	}
}
