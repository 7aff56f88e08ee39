/*
 * Interface for listing itTriggerMsg messages as DefaultNode entries, and for reporting ones that
 * are created or removed.
 */
package Weldedex.Common.Misc;

import Weldedex.Common.Compute.itTriggerMsg;
import Weldedex.Common.GUI.DefaultNode;

import java.util.List;

public interface itTriggersMsgsLister {

    public List<DefaultNode<itTriggerMsg>> ListTriggerMsgs();

    public boolean informNewTriggerMessageCreated(itTriggerMsg sender);

    public boolean removeListedTriggerMsg(itTriggerMsg sender);
}
