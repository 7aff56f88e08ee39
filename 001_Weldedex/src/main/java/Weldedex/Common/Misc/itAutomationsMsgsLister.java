/*
 * Interface for listing itValueGiver automation messages as DefaultNode entries, and for reporting
 * ones that are created or removed.
 */
package Weldedex.Common.Misc;

import Weldedex.Common.Compute.itValueGiver;
import Weldedex.Common.GUI.DefaultNode;

import java.util.List;

public interface itAutomationsMsgsLister {

    public List<DefaultNode<itValueGiver>> ListAutomationsMsgs();

    public boolean informNewAutomationMessageCreated(itValueGiver sender);

    public boolean removeListedAutomationMsg(itValueGiver sender);
}
