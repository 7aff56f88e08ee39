package Weldedex.Common.Compute;

import Weldedex.Common.Misc.ATVSTECentral;

import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/** Manage all release messages and theirs parameters
 * This class is used during the running of the ensemble.
 * Remember that a parameter can be released by only one msg
 * and a msg can release many parameters
 */
public class clMsgsReleaser {

    /**
     * Each release message maps to the releasables it releases.
     */
    private HashMap<itReleaseMsg, Set<itReleasable>> messages;
    /**
     * Reverse index: each releasable has at most one release message.
     */
    private HashMap<itReleasable, itReleaseMsg> messagesRev;
    public final DefaultEnsemble ensemble;

    public clMsgsReleaser(DefaultEnsemble ensemble) {
        super();
        this.ensemble = ensemble;
        messages = new HashMap<itReleaseMsg, Set<itReleasable>>();
        messagesRev = new HashMap<itReleasable, itReleaseMsg>();
    }

    /** Register some releasable(s) to a releaser
     */
    public itReleaseMsg register(itReleasable releasable, itReleaseMsg releaseMsg) throws NullPointerException, RegisteringException {
        if (releasable == null) {
            throw new NullPointerException("Cannot register a releaser for a null releasable");
        }

        if (releaseMsg instanceof clModuleAbstract) {
            if (releasable instanceof clParamAbstract && releaseMsg.equals(((clParamAuto)releasable).module)) {
                throw new RegisteringException("A parameter cannot be released by its parent module.");
            }
        }
        if (releaseMsg != null) {
            itReleaseMsg m = find(releaseMsg);
            Set<itReleasable> p;
            // Here, messages is regsitered into a NEW message
            if (m == null) {
                m = releaseMsg;
                p = new HashSet<itReleasable>();
                messages.put(m, p);
            } else {
                p = messages.get(m);
            }
            
            // Some includes when required
            if(m instanceof clBeatTimeMsg) {
                // A beat-time releaser without its own metronome is bound to the ensemble's
                // metronome.
                if(((clBeatTimeMsg)m).getMetronome()==null) ((clBeatTimeMsg)m).setMetronome(ensemble.metronome);
            }
            
            // If the message is a special releaser, it has its personal process
            if( releaseMsg instanceof clSpecialReleaser) {
                // The listeners and the first event below are applied on every call, including
                // when the pair is already registered.
                releasable.getTriggerable().addTriggerPerformedListener((clSpecialReleaser)releaseMsg);
            }
            // listening parent trigger for messages
            releasable.getTriggerable().addPropertyChangeListener(releaseMsg);
            // fire a first message to declare this trigger, all at-trigger announcing the state of the trigger
            releaseMsg.propertyChange(new PropertyChangeEvent(releasable.getTriggerable(), "trigger", null, releasable.getTriggerable().getTriggerMessage()));
            
            
            // Here, the message is registered into a NEW parameter
            if (p.add(releasable)) {
                // get the previous message releases
                itReleaseMsg oldReleaser = messagesRev.get(releasable);
                // if not none, then unregister the parameter releasing
                if (oldReleaser != null) {
                    // The previous releaser is removed only after joining the new set, so a
                    // releasable stays in exactly one set.
                    unregister(releasable, oldReleaser);
                }
                // add this parameter into the new message's releases
                messagesRev.put(releasable, m);
                // only provide the message
                return m;
            } else {
                return m;
            }
        } else {
            // A null releaseMsg means "clear the current releaser". It always returns null.
            unregister(releasable);
            return null;
        }
    }

    /** Unregister a release message with a releasable
     */
    public boolean unregister(itReleasable releasable, itReleaseMsg releaseMsg) {
        itReleaseMsg m = find(releaseMsg);
        if (m == null) {
            return false;
        } else {
            // Remove needed listeners
            if(releaseMsg instanceof clSpecialReleaser) {
                releasable.getTriggerable().removeTriggerPerformedListener((clSpecialReleaser) releaseMsg);
            } 
            // Listeners are removed with the message passed in, which may be an equal but
            // different instance from the stored key.
            releasable.getTriggerable().removePropertyChangeListener(releaseMsg);
            // Remove the parameter from the message's releases
            Set<itReleasable> p = messages.get(m);
            if (p.remove(releasable)) {
                // Remove the message from the parameter releaser
                messagesRev.remove(releasable);
                // If the message no more in use, then unregister message too
                if (p.size() == 0) {
                    // An emptied message is dropped, so only messages in use are polled in
                    // _ReleaserDo.
                    return messages.remove(m) != null;
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /** Unregister a parameter from all its releasers
     */
    public boolean unregister(itReleasable releasable) {
        itReleaseMsg releaser = messagesRev.get(releasable);
        if (releaser != null) {
            return unregister(releasable, releaser);
        } else {
            return false;
        }
    }

    /** Unregister a message from its parameters
     */
    public boolean unregister(itReleaseMsg releaseMsg) {
        if (releaseMsg == null) {
            return false;
        }
        itReleaseMsg m = find(releaseMsg);
        if (m == null) {
            return false;
        }
        boolean ret = false;
        // Unregister the message from each parameter
        for (itReleasable t : new HashSet<itReleasable>(messages.get(m))) {
            try {
                t.setReleaseMessage(null);
            } catch (Exception e) {
            };
            ret = unregister(t, m) || ret;
        }
        return ret;
    }

    /** Returns a Releaser message which is targetting a parameter
     */
    public itReleaseMsg getReleaseMsg(itReleasable releasable) {
        return messagesRev.get(releasable);
    }

    /** Return a regsitered ReleaseMessage or null
     */
    public itReleaseMsg find(itReleaseMsg msg) {
        // The scan runs over a snapshot array of the keys, compared by equals.
        Object[] arr = messages.keySet().toArray();
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].equals(msg)) {
                return (itReleaseMsg) arr[i];
            }
        }
        return null;
    }

    
    public void _Release(itExternalRuntimeMessage midiMsg, long now) {
        // A null MIDI message is ignored here. Passing null to _ReleaserDo instead means checking
        // the non-MIDI releasers.
        if(midiMsg==null) return;
        else {
            _ReleaserDo(now, midiMsg, "(R-MIDI)");
        }
    }
    
    public void _ReleaseAllComputed(long now) {
        _ReleaserDo(now, null, "(R-NONMIDI)");
    }

    private void _ReleaserDo(long now, itExternalRuntimeMessage midiMsg, String debug) {
        for (itReleaseMsg m : messages.keySet()) {
            // A null result means nothing was released. Each released runtime message goes to
            // every releasable of m, so 2 messages and 3 releasables give 6 _Release calls.
            itRuntimeMsg[] ts = m._canRelease(now, midiMsg);
            if (ts != null) {
                int tss = ts.length;
                ATVSTECentral.logger().log3.print("!!!" + debug + " Check if " + m.toString() + " Releasers anything: " + tss + " messages");
                for (itReleasable t : messages.get(m)) {
                    for(int k=0; k<tss; k++) t._Release(ts[k], now);
                }
            }
        }
    }

    public void ReInitializeAll(long now) {
        for (itReleaseMsg r : messages.keySet()) {
            r.ReInitialize(now);
        }
    }

    /** Return all parameters who would be released by this message
     */
    public Set<itReleasable> getReleasedParams(itReleaseMsg msg) {
        itReleaseMsg m = find(msg);
        if (m == null) {
            return Collections.EMPTY_SET;
        } else {
            return messages.get(m);
        }
    }

    /** Return <code>true</code> if the are messages which would be released thanks to any received MIDI messages
     * Some framework messages may be also concerned
     */
    public boolean IsExpectingMidi() {
        for (itReleaseMsg r : ExportMessages()) {
            // Checks the release message itself, not a parent message.
            if (r instanceof clMidiMsg) {
                return true;
            } 
        }
        return false;
    }

    public <T extends itMessage> Set<T> ExportMessages(Class<T> cl) {
        if (cl == null) {
            throw new NullPointerException("ExportMessages(null) is not allowed, use ExportMessage() instead");
        }
        Set<T> exp = new HashSet<T>();
        Iterator<itReleaseMsg> iterator = messages.keySet().iterator();
        while (iterator.hasNext()) {
            itReleaseMsg msg = iterator.next();
            if (cl.isInstance(msg)) {
                exp.add(cl.cast(msg));
            }
        }
        return exp;
    }

    public Set<itReleaseMsg> ExportMessages() {
        return new HashSet<itReleaseMsg>(messages.keySet());
    }
}
