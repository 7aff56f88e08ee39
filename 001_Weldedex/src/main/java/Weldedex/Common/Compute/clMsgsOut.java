package Weldedex.Common.Compute;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** Manager of all OutMessages of an ensemble
 * 
 */
public class clMsgsOut implements Iterable<itOutMsg> {
    /**
     * Each module maps to the output messages it produces.
     */
    private Map<itOutable, Set<itOutMsg>> messages;
    /**
     * Reverse index: each output message has exactly one producing module.
     */
    private Map<itOutMsg, itOutable> messagesRev;
    public final DefaultEnsemble ensemble;
    
    public clMsgsOut(DefaultEnsemble ensemble) {
        super();
        this.ensemble=ensemble;
        messages=new HashMap<itOutable, Set<itOutMsg>>();
        messagesRev=new HashMap<itOutMsg, itOutable>();
    }
    
    /** Register a new module which is outputting sometimes a new message
     * 
     * @param outMsg the new message
     * @return the registered message, or <code>null</code> if it has not been added
     */
    public itOutMsg register(itOutable module, itOutMsg outMsg) throws NullPointerException, RegisteringException {
        if(module==null || outMsg==null) throw new NullPointerException("Cannot register a Out message for a null module or a null message");
        
        // A module can only be used as its own output.
        if(outMsg instanceof clModuleAbstract) {
            if(!(module.equals(outMsg))) throw new RegisteringException("This module can not be used as an output here");
        } 
        // Registering the same module and message again returns the stored message. Another module
        // using an equal message is rejected.
        if(outMsg!=null) {
            itOutMsg m = find(outMsg);
            if(m!=null) {
                if(module.equals(messagesRev.get(m))) return m;
                else throw new RegisteringException("There is already a module using this message as output");
            }
        }
        Set<itOutMsg> p;
        p = messages.get(module);
        if(p==null) {
            p = new HashSet<itOutMsg>();
            messages.put(module, p);
        }
        // Returns null when the set already held an equal message.
        if(p.add(outMsg)) {
            messagesRev.put(outMsg, module);
            return outMsg;
        } else return null;
    }
    
    /** Unregister a message from its module
     * 
     * @param outMsg the message
     * @return <code>true</code> if unregistered
     */
    public boolean unregister(itOutable module, itOutMsg outMsg) {
        itOutMsg m = find(outMsg);
        if( m==null) return false;
        else {
            if(messagesRev.remove(m)!=null) {
                Set<itOutMsg> p = messages.get(module);
                if(p.remove(m)) {
                    if(p.size()==0) {
                        return messages.remove(module)!=null;
                    } else return true;
                } else return true;
            } else return false;
        }
    }
    
    /** Unregister all OutMessages of a module
     * 
     * @return <code>true</code> if modifications done
     */
    public boolean unregister(itOutable module) {
        Set<itOutMsg> outs = messages.get(module);
        if(outs!=null) {
            // This is a copy because unregister edits the live set.
            for(itOutMsg out: new HashSet<itOutMsg>(outs)) unregister(module, out);
            return true;
        } else return false;
    }
    
    /** Find the out message
     * This message may be an existing one
     * @return output message message
     */
    public itOutMsg find(itOutMsg msg) {
        for(itOutMsg m: messagesRev.keySet()) {
            if(m.equals(msg)) return m;
        }
        return null;
    }
    
    public void ReInitializeAll(long now) {
        // nothing to do
    }
    
    public Iterator<itOutMsg> iterator() {
        // Iterates the live key set of registered messages.
        return messagesRev.keySet().iterator();
    }
    
    public <T extends itMessage > Set<T> ExportMessages(Class<T> cl) {
        if(cl==null) throw new NullPointerException("ExportMessages(null) is not allowed, use ExportMessage() instead");
        Set<T> exp = new HashSet<T>();
        for(itOutMsg msg: messagesRev.keySet()) {
            if(cl.isInstance(msg)) exp.add(cl.cast(msg));
        }
        return exp;
    }
    
    public Set<itOutMsg> ExportMessages() {
        return new HashSet<itOutMsg>(messagesRev.keySet());
    }
    
}
