/*
 * Holds a fixed, read-only list of VST parameter messages, one for each index from 0 to the count
 * minus 1, each built with the shared ensemble. Lookup, iteration and reinitialization all go
 * through that list.
 */
package Weldedex.Common.Compute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class clVSTs implements Iterable<clVSTMsg>
{
    private List<clVSTMsg> vstmessages;
    
    public final DefaultEnsemble ensemble;

    public clVSTs(DefaultEnsemble ensemble , int nbMessages)
    {
        this.ensemble = ensemble;
        
        // A count of zero or less gives an empty list, so get throws for every index.
        if ( nbMessages <= 0 )
            vstmessages = Collections.emptyList();
        else {
            List<clVSTMsg> msgs = new ArrayList<clVSTMsg>(nbMessages);

            for (int i = 0; i < nbMessages; i++) {
                msgs.add(i, new clVSTMsg(ensemble , i));
            }

            // Wrapped as unmodifiable, so iterator removal throws and the set of parameters cannot
            // change after construction.
            vstmessages = Collections.unmodifiableList(msgs);
        }
    }
    
    public clVSTMsg get(int i) throws IndexOutOfBoundsException
    {
        return vstmessages.get(i);
    }
    
    public void ReInitializeAll(long now)
    {
        for (clVSTMsg m : vstmessages)
            m.ReInitialize(now);			
    }
    
    public Object[] toArray()
    {
        return vstmessages.toArray();
    }

    public Iterator<clVSTMsg> iterator() {
        return vstmessages.iterator();
    }

    public int size()
    {
        return vstmessages.size();
    }

    public int indexOf(clVSTMsg module)
    {
        return vstmessages.indexOf(module);
    }
}
