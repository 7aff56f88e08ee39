/*
 * Interface for listing itReleaseMsg messages as DefaultNode entries, and for reporting ones that
 * are created or removed.
 */
package Weldedex.Common.Misc;

import Weldedex.Common.Compute.itReleaseMsg;
import Weldedex.Common.GUI.DefaultNode;

import java.util.List;

public interface itReleaseMsgsLister {

    public List<DefaultNode<itReleaseMsg>> ListReleaseMsgs();

    public boolean informNewReleaseMessageCreated(itReleaseMsg sender);

    public boolean removeListedReleaseMsg(itReleaseMsg sender);
}
