/*
 * Interface for listing itMidiProducer messages as DefaultNode entries, and for reporting ones
 * that are created or removed.
 */
package Weldedex.Common.Misc;

import Weldedex.Common.Compute.itMidiProducer;
import Weldedex.Common.GUI.DefaultNode;

import java.util.List;

public interface itMidiProducersLister {

    public List<DefaultNode<itMidiProducer>> ListMidiProducerMsgs();

    public boolean informNewMidiProducerMessageCreated(itMidiProducer sender);

    public boolean removeListedMidiProducerMsg(itMidiProducer sender);
}
