/*
 * Restricts the combo-backed MIDI displayer to clMidiMsgReceivable messages. When the shown
 * message is a clMidiMsgOut with a producer, the displayed text and the tooltip are replaced by
 * the producer's label from the central descriptor.
 */
package Weldedex.Common.GUI;

import Weldedex.Common.Compute.clMidiMsgOut;
import Weldedex.Common.Compute.clMidiMsgReceivable;
import Weldedex.Common.Compute.itTriggerMsg;
import Weldedex.Common.GUI.MessageDisplayer.DisplayerMidi;
import Weldedex.Common.Misc.ATVSTECentral;

class DisplayerMidiTrigger extends DisplayerMidi<itTriggerMsg>
{
    public DisplayerMidiTrigger (clComboMessage<itTriggerMsg> combo)
    {
        super(combo, clMidiMsgReceivable.class);
    }

    public DisplayerMidiTrigger (clComboMessage<itTriggerMsg> combo, itTriggerMsg message)
    {
        super (combo, message, clMidiMsgReceivable.class);
    }

    public void setMessage (itTriggerMsg newMessage)
    {
        super.setMessage(newMessage);
        // Any other message, or an output message without a producer, keeps the text the
        // superclass set.
        if ((newMessage instanceof clMidiMsgOut) && (((clMidiMsgOut) newMessage).getProducer() != null))
        {
            String desc = ATVSTECentral.Descriptor().getMessageLabel(((clMidiMsgOut) newMessage).getProducer());
            this.setText(desc);
            this.setToolTipText(desc);
        }
    }

}
