/*
 * Interface for listing itOutMsg messages as DefaultNode entries, and for reporting ones that are
 * created or removed.
 */
package Weldedex.Common.Misc;

import Weldedex.Common.Compute.itOutMsg;
import Weldedex.Common.GUI.DefaultNode;

import java.util.List;

public interface itOutMsgsLister {

    public List<DefaultNode<itOutMsg>> ListOutMsgs();

    public boolean informNewOutMessageCreated(itOutMsg sender);

    public boolean removeListedOutMsg(itOutMsg sender);
}
