/*
 * Keeps the registry that links trigger messages to the triggerable modules they fire, and
 * dispatches runtime events through it. The forward map holds each message with its set of
 * triggerables. The reverse map holds the single message each triggerable currently listens to,
 * and register and the unregister overloads keep both maps in step. _Trigger handles an incoming
 * external message, while _TriggerAllComputed polls messages that fire on their own and runs those
 * with prerequisites after the messages they depend on. Equal messages share one stored instance,
 * located by find.
 */
package Weldedex.Common.Compute;

import Weldedex.Common.Misc.ATVSTECentral;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class clMsgsTrigger
{
	/**
	 * A key is removed as soon as its set of triggerables becomes empty, so no key maps to an
	 * empty set.
	 */
	private Map<itTriggerMsg, Set<itTriggerable>> messages = new HashMap<itTriggerMsg, Set<itTriggerable>>();
	/**
	 * Each triggerable has at most one message here, and register enforces this by dropping the
	 * previous one.
	 */
	private Map<itTriggerable, itTriggerMsg> messagesRev = new HashMap<itTriggerable, itTriggerMsg>();
	public final DefaultEnsemble ensemble;

	public clMsgsTrigger(DefaultEnsemble ensemble)
	{
		this.ensemble = ensemble;
	}

	/**
	 * Returns the stored message equal to trigMsg, which is not necessarily trigMsg itself. A null
	 * trigMsg instead detaches the triggerable from whatever it had and returns null.
	 * Self-triggering is rejected only when both sides are modules.
	 */
	public itTriggerMsg register(itTriggerable triggerable, itTriggerMsg trigMsg) throws NullPointerException, RegisteringException
	{
		if (triggerable == null)
			throw new NullPointerException("Cannot register a Trigger for a null triggerable");
		if (null != trigMsg && trigMsg instanceof clModuleAbstract && (triggerable) instanceof clModuleAbstract)
			if (triggerable.equals(trigMsg))
				throw new RegisteringException("A module cannot be triggered by itself.");
		if (trigMsg != null)
		{

			Set<itTriggerable> p;
			// Reuses the already stored equal message, so triggerables of equal messages share one
			// set.
			itTriggerMsg m = find(trigMsg);
			if (m == null)
			{
				m = trigMsg;
				p = new HashSet<itTriggerable>();
				messages.put(m, p);
			} else
			{
				p = messages.get(m);
			}
			// A beat-time message without its own metronome is bound to the ensemble's metronome.
			if (m instanceof clBeatTimeMsg)
				if (((clBeatTimeMsg)m).getMetronome()==null)
					((clBeatTimeMsg)m).setMetronome(ensemble.metronome);
			// Moving to a new message: if T is on A and is then registered with B, T ends up only
			// in B's set, A is dropped if that left it empty, and the reverse map holds T->B. If T
			// was already in the set, nothing changes.
			if (p.add(triggerable)) {
				itTriggerMsg oldTrigger = messagesRev.get(triggerable);
				if (oldTrigger != null)
					unregister(triggerable, oldTrigger);
				messagesRev.put(triggerable, m);
				return m;
			} else
			{
				return m;
			}
	
		}
		unregister(triggerable);
		return null;
	}

	/**
	 * Removes one pair from both maps and drops the message once it has no triggerables left.
	 * Returns false if either argument is null, the message is unknown, or the pair was absent.
	 */
	public boolean unregister(itTriggerable triggerable, itTriggerMsg trigMsg)
	{
		if (triggerable == null || trigMsg == null)
			return false;
		itTriggerMsg m = find(trigMsg);
		if (m == null)
			return false;
		Set p = messages.get(m);
		if (p.remove(triggerable))
		{
			messagesRev.remove(triggerable);
			if (p.size() == 0)
				return messages.remove(m) != null;
			else
				return true;
		} else
		{
			return false;
		}
	}

	public boolean unregister(itTriggerable triggerable)
	{
		itTriggerMsg trigger = messagesRev.get(triggerable);
		if (trigger != null)
			return unregister(triggerable, trigger);
		else
			return false;
	}

	public boolean unregister(itTriggerMsg trigMsg)
	{
		if (trigMsg == null)
			return false;
		itTriggerMsg m = find(trigMsg);
		if (m == null)
			return false;
		boolean ret = false;
		// Iterates over a copy because unregister(t, m) removes from this set and may delete the
		// key. Each triggerable is first told it no longer has a trigger, and any exception from
		// that is ignored so the rest are still removed.
		for (itTriggerable t : new HashSet<itTriggerable>(messages.get(m)))
		{
			try
			{
			t.setTriggerMessage(null);
			} catch (Exception ex) { }
			ret = unregister(t, m) || ret;
		}
		return ret;
	}

	public itTriggerMsg getTriggerMsg(itTriggerable triggerable)
	{
		return messagesRev.get(triggerable);
	}

	/**
	 * Uses a linear equals scan rather than a map lookup and returns the stored key, so callers
	 * get the canonical instance.
	 */
	public itTriggerMsg find(itTriggerMsg msg)
	{
		for (itTriggerMsg m : messages.keySet())
			if (m.equals(msg))
				return m;
		return null;
	}

	public void _Trigger(itExternalRuntimeMessage midiMsg, long now)
	{
		if (midiMsg == null)
			return;

		for (itTriggerMsg m : messages.keySet())
		{
			ATVSTECentral.logger().log3.printf("===_Trigger(%s): %d: %s : check  if can trigger while received message%n", midiMsg, now, m);
			// Asks every message whether this event lets it fire. Receivable messages are informed
			// of the event only after the check, so _canTrigger sees the state from before it.
			itRuntimeMsg[] ts = m._canTrigger(now, midiMsg);
			if (m instanceof itReceivableAtRuntime)
				((itReceivableAtRuntime) m)._informHasBeenReceived(now, midiMsg);

			if (ts != null)
			{
				int tss = ts.length;
				ATVSTECentral.logger().log3.printf("===_Trigger(%s): %d: %s : can trigger %d modules while receiving message%n", midiMsg, now, m, tss);
				// Every triggerable gets every runtime message in order, so 2 triggerables and 3
				// messages give 6 _Trigger calls.
				for (itTriggerable t : messages.get(m))
				{
					for (int k = 0; k < tss; k++)
					{
						ATVSTECentral.logger().log3.printf("	%s triggered by %s", t, ts[k]);
						t._Trigger(ts[k], now);
					}
				}
			}
		}
	}

	public void _TriggerAllComputed(long now)
	{
		for (itTriggerMsg m : messages.keySet())
		{
			// Messages with prerequisites are skipped here and run in the ordered pass below.
			if (m.getToBeTreatedBefore().length > 0)
			{
				continue;
			}
			itRuntimeMsg[] ts = m._canTrigger(now, null);
			if (ts != null)
			{
				int tss = ts.length;
				ATVSTECentral.logger().log3.printf("===_TriggerAllComputed: %d: %s: can trigger with %d message(s)%n", now, m, tss);
				for (itTriggerable t : messages.get(m))
				{
					for (int k = 0; k < tss; k++)
					{
						ATVSTECentral.logger().log3.printf("	%s triggered by %s", t, ts[k]);
						t._Trigger(ts[k], now);
					}
				}
			}
		}
		// messages depending on others are handled afterwards, their prerequisites first
		Set<itTriggerMsg> keys = new HashSet<itTriggerMsg>(messages.keySet());
		Iterator<itTriggerMsg> it = keys.iterator();
		while (it.hasNext())
		{
			itTriggerMsg m = it.next();
			if (m.getToBeTreatedBefore().length == 0)
				it.remove();
		}
		// Each subtrigger call removes at least its starting key, so this loop ends.
		while (keys.size() > 0)
			subtrigger(now, keys, (itTriggerMsg) keys.toArray()[0]);
	}

	/**
	 * Works depth-first. m is removed before recursing, so a cycle of prerequisites cannot loop
	 * forever, and prerequisites still pending fire before m. With A required before B,
	 * subtrigger(B) fires A, then B. A prerequisite with no prerequisites of its own already fired
	 * in the first pass and is not in keys.
	 */
	private void subtrigger(long now, Set<itTriggerMsg> keys, itTriggerMsg m)
	{
		keys.remove(m);
		itTriggerMsg[] before = m.getToBeTreatedBefore();
		for (itTriggerMsg m2 : before)
			if (keys.contains(m2))
				subtrigger(now, keys, m2);
		itRuntimeMsg[] ts = m._canTrigger(now, null);
		if (ts != null)
		{
			int tss = ts.length;
			ATVSTECentral.logger().log3.printf("===_TriggerAllComputed: %d: %s: can trigger with %d message(s)%n", now, m, tss);
			for (itTriggerable t : messages.get(m))
			{
				for (int k = 0; k < tss; k++)
				{
					ATVSTECentral.logger().log3.printf("	%s triggered by %s", t, ts[k]);
					t._Trigger(ts[k], now);
				}
			}
		}
	}

	public void ReInitializeAll(long now)
	{
		for (itTriggerMsg m : messages.keySet())
			m.ReInitialize(now);
	}

	/**
	 * Returns the stored set itself, or an immutable empty set when the message is not registered.
	 */
	public Set<itTriggerable> getTriggeredModules(itTriggerMsg msg)
	{
		itTriggerMsg m = find(msg);
		if (m == null)
			return Collections.emptySet();
		return messages.get(m);
	}

	/**
	 * True when any registered message is a clMidiMsg.
	 */
	public boolean IsExpectingMidi()
	{
		for (itTriggerMsg m : this.ExportMessages())
			if (m instanceof clMidiMsg)
				return true;
		return false;
	}

	/**
	 * A message is exported only if it is an instance of cl and at least one of its triggerables
	 * is itself an itMessage.
	 */
	public <T extends itMessage> Set<T> ExportMessages(Class<T> cl)
	{
		if (cl == null)
			throw new NullPointerException("ExportMessages(null) is not allowed, use ExportMessage() instead");
		Set<T> exp = new HashSet<T>();
		for (itTriggerMsg msg : messages.keySet())
		{
			if (cl != null)
				if (!cl.isInstance(msg))
					continue;
			Set<itTriggerable> p = messages.get(msg);
			for (itTriggerable t : p)
				if (t instanceof itMessage)
				{
					exp.add(cl.cast(msg));
					break;
				}
		}
		return exp;
	}

	public Set<itTriggerMsg> ExportMessages()
	{
		return new HashSet<itTriggerMsg>(messages.keySet());
	}
}
