/*
 * MIDI displayer for output messages in an itOutMsg clComboMessage. Both constructors pass
 * clMidiMsgOut as the message class to DisplayerMidi.
 */
package Weldedex.Common.GUI;

import Weldedex.Common.Compute.clMidiMsgOut;
import Weldedex.Common.Compute.itOutMsg;
import Weldedex.Common.GUI.MessageDisplayer.DisplayerMidi;

class DisplayerMidiOut extends DisplayerMidi<itOutMsg>{
	public DisplayerMidiOut(clComboMessage<itOutMsg> combo){
		super(combo, clMidiMsgOut.class);
	}
	public DisplayerMidiOut(clComboMessage<itOutMsg> combo, itOutMsg message){
		super(combo,message, clMidiMsgOut.class);
	}
}
