package Weldedex.Common.GUI;

import Weldedex.Common.Compute.clMidiMsgAutomation;
import Weldedex.Common.Compute.itValueGiver;
import Weldedex.Common.GUI.MessageDisplayer.DisplayerMidi;

class DisplayerMidiSimpleRemapper extends DisplayerMidi<itValueGiver>
{
    public DisplayerMidiSimpleRemapper (clComboMessage<itValueGiver> combo)
    {
        super(combo, clMidiMsgAutomation.class);
    }

    public DisplayerMidiSimpleRemapper (clComboMessage<itValueGiver> combo, itValueGiver message)
    {
        super (combo, message, clMidiMsgAutomation.class);
    }
}
