/*
 * MIDI displayer for automation sources in an itValueGiver clComboMessage. Both constructors, with
 * or without an initial message, pass clMidiMsgAutomation as the MIDI message class to
 * DisplayerMidi.
 */
package Weldedex.Common.GUI;

import Weldedex.Common.Compute.clMidiMsgAutomation;
import Weldedex.Common.Compute.itValueGiver;
import Weldedex.Common.GUI.MessageDisplayer.DisplayerMidi;

class DisplayerMidiAutomation extends DisplayerMidi<itValueGiver>{
	public DisplayerMidiAutomation(clComboMessage<itValueGiver> combo){
		super(combo, clMidiMsgAutomation.class);
	}
	public DisplayerMidiAutomation(clComboMessage<itValueGiver> combo, itValueGiver message){
		super(combo,message, clMidiMsgAutomation.class);
	}
}
