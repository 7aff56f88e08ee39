/*
 * Non-editable automation displayer inside a clComboMessage. After the base setMessage runs, a
 * null message is shown as clComboMessageAutomation.nullMessageDesc in both the text and the
 * tooltip.
 */
package Weldedex.Common.GUI;

import Weldedex.Common.Compute.itValueGiver;

class DisplayerDefaultAutomation extends clComboMessage.DefaultNonEditableDisplayer<itValueGiver>{
	public DisplayerDefaultAutomation(clComboMessage<itValueGiver> combo){
		super(combo);
	}
	public DisplayerDefaultAutomation(clComboMessage<itValueGiver> combo, itValueGiver message){
		super(combo,message);
	}
	
	public void setMessage(itValueGiver newMessage){
		// The base call comes first, so for null its text and tooltip are then overwritten.
		super.setMessage(newMessage);
		if(newMessage==null){
			setText(clComboMessageAutomation.nullMessageDesc);
			setToolTipText(clComboMessageAutomation.nullMessageDesc);
		}
	}


}
