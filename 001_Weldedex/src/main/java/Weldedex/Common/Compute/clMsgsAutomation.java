package Weldedex.Common.Compute;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Manage all automation messages, their automated parameters and modules
 * 
 */
public class clMsgsAutomation {
    
    /**
     * Each automation message maps to the set of parameters or modules it drives.
     */
    private Map<itValueGiver, Set<itAutomatable>> messages;
    /**
     * Reverse index: each automatable has at most one automation message.
     */
    private Map<itAutomatable, itValueGiver> messagesRev;
    public final DefaultEnsemble ensemble;
    
    public clMsgsAutomation(DefaultEnsemble e) {
        super();
        ensemble=e;
        messages=new HashMap<itValueGiver, Set<itAutomatable>>();
        messagesRev=new HashMap<itAutomatable, itValueGiver>();
    }
    
    /** Add a automation.
     * @param param parameter or module, which is automated
     * @param autoMsg the new automation message or <code>null</code> for just resetting previous automation
     * @return <code>true</code> if the automation has been done
     */
    public boolean register(itAutomatable param, itValueGiver autoMsg) throws NullPointerException, RegisteringException {
        // A null autoMsg is allowed and means "clear the current automation".
        if(param==null) throw new NullPointerException("The automated message and its automation message should be both not null");
        if(autoMsg instanceof clModuleAbstract) {
            if(param instanceof clParamAbstract && autoMsg.equals(((clParamAbstract)param).module)) {
                throw new RegisteringException("A parameter cannot be automated by its parent module.");
            } if(param instanceof clModuleAbstract && autoMsg.equals(param)) throw new RegisteringException("A module cannot be automated by itself."); 
        }
        if(autoMsg!=null) {
            // Lookup is by equals, so an equal message already stored is reused as the key, and
            // the stored instance is the one kept.
            itValueGiver m = find(autoMsg);
            Set<itAutomatable> p;
            if(m==null) {
                m = autoMsg;
                p = new HashSet<itAutomatable>();
                messages.put(m, p);
            } else {
                p = messages.get(m);
            }
            // add returns false when the pair is already registered; nothing changes then.
            if(p.add(param)) {
                itValueGiver oldAutoMsg = messagesRev.get(param);
                // The old automation is dropped only after the parameter joins the new set, so a
                // parameter stays in exactly one set.
                if(oldAutoMsg!=null) unregister(param, oldAutoMsg);
                messagesRev.put(param, m);
                // A parent message received at runtime is watched for this parameter. unregister
                // undoes this in the same way.
                if(autoMsg.getParentMessage() instanceof itReceivableAtRuntime) ensemble.watcheds.register(((itReceivableAtRuntime)autoMsg.getParentMessage()), param);
                return true;
            } else return false;
        } else return unregister(param);
    }
    
    /** Unregister an automation
     * 
     * @param param the new autmoated parameter or module
     * @param autoMsg the new automation message
     * @return <code>true</code> if unregistered
     */
    public boolean unregister(itAutomatable param, itValueGiver autoMsg) {
        itValueGiver m = find(autoMsg);
        if(m==null) return false;
        else {
            Set<itAutomatable> p = messages.get(m);
            if(p.remove(param)) {
                messagesRev.remove(param);
                // Emptied sets are dropped, so the keys are only messages still in use.
                // IsExpectingMidi and the exports rely on this.
                if(p.size()==0) messages.remove(m);
                if(autoMsg.getParentMessage() instanceof itReceivableAtRuntime) ensemble.watcheds.unregister(((itReceivableAtRuntime)autoMsg.getParentMessage()), param);
                return true;
            } else return false;
        }
    }
    
    /** Unregister all automations from a message
     * 
     * @param msg the automation message
     * @return <code>true</code> if modifications done
     */
    public boolean unregister(itValueGiver msg) {
        boolean ret = false;
        // This is a copy because unregister edits, and may remove, the live set.
        Set<itAutomatable> arr = new HashSet<itAutomatable>(getAutomatedParams(msg));
        for( itAutomatable param: arr) {
            try {
                // Exceptions from clearing the parameter side are ignored. The unregister below
                // still clears the maps.
                param.setAutomationMessage(null);
            } catch (RegisteringException e) {}
            ret = unregister(param, msg) || ret;
        }
        return ret;
    }
    
    /** Unregister all automations to a parameter
     * 
     * @param param the parameter, which should not be automated
     * @return <code>true</code> if modifications done
     */
    public boolean unregister(itAutomatable param) {
        itValueGiver auto = messagesRev.get(param);
        if(auto!=null)  return unregister(param, auto);
        else return false;
    }
    
    
    /** Get the message automationg an other
     * 
     * @param param any paratmeter or module
     * @return the automation message, or <code>null</code>
     */
    public itValueGiver getAutomationMsg(itAutomatable param) {
        return messagesRev.get(param);
    }
    
    /** Search an automation message and return it
     * This message may be an existing one
     * @return automation message
     */
    public itValueGiver find(itValueGiver msg) {
        // Linear scan by equals, not a hash lookup.
        for(itValueGiver m: messages.keySet()) {
            if(m.equals(msg)) return m;
        }
        return null;
    }
    
    public Set<itAutomatable> getAutomatedParams(itValueGiver msg) {
        itValueGiver m = find(msg);
        // Empty result is the immutable shared set. Otherwise the live internal set is returned.
        if(m==null) return Collections.EMPTY_SET;
        else return messages.get(m);
    }
    
    /** Return <code>true</code> if the are messages which would be automated thanks to any received MIDI messages
     */
    public boolean IsExpectingMidi() {
        for(itValueGiver m: ExportMessages()) {
            if(m instanceof clMidiMsg) return true;
        }
        return false;
    }
    
    public <T extends itMessage > Set<T> ExportMessages(Class<T> cl) {
        if(cl==null) throw new NullPointerException("ExportMessages(null) is not allowed, use ExportMessage() instead");
        Set<T> exp = new HashSet<T>();
        for(itValueGiver vg: messages.keySet()) {
            itMessage msg = vg.getParentMessage();
            if(cl.isInstance(msg)) exp.add(cl.cast(msg));
        }
        return exp;
    }
    
    public Set<itValueGiver> ExportMessages() {
        return new HashSet<itValueGiver>(messages.keySet());
    }
    
}
