/*
 * MIDI displayer for release messages in an itReleaseMsg clComboMessage. Both constructors, with
 * or without an initial message, pass clMidiMsgReceivable as the message class to DisplayerMidi.
 */
package Weldedex.Common.GUI;

import Weldedex.Common.Compute.clMidiMsgReceivable;
import Weldedex.Common.Compute.itReleaseMsg;
import Weldedex.Common.GUI.MessageDisplayer.DisplayerMidi;

class DisplayerMidiReleaser extends DisplayerMidi<itReleaseMsg>{
	public DisplayerMidiReleaser(clComboMessage<itReleaseMsg> combo){
		super(combo, clMidiMsgReceivable.class);
	}
	public DisplayerMidiReleaser(clComboMessage<itReleaseMsg> combo, itReleaseMsg message){
		super(combo,message, clMidiMsgReceivable.class);
	}
}
