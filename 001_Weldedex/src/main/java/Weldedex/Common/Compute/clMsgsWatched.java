/*
 * Keeps a many-to-many registry between receivable messages and arbitrary listener objects, so
 * every watched message can be told when an external message arrives. The messages map lists the
 * listeners of each message, and messagesRev lists the messages of each listener. register and
 * unregister update both maps and drop any key whose set becomes empty. Equal keys are resolved to
 * the stored instance by a linear equals scan.
 */
package Weldedex.Common.Compute;

import Weldedex.Common.Misc.ATVSTECentral;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class clMsgsWatched
{
	private Map<itReceivableAtRuntime, Set<Object>> messages = new HashMap<itReceivableAtRuntime, Set<Object>>();
	private Map<Object, Set<itReceivableAtRuntime>> messagesRev = new HashMap<Object, Set<itReceivableAtRuntime>>();
	public final DefaultEnsemble ensemble;

	public clMsgsWatched(DefaultEnsemble ensemble)
	{
		this.ensemble = ensemble;
	}

	/**
	 * Returns the stored message equal to receivable when the pair is new, or null when the
	 * listener was already registered for it. Null arguments throw.
	 */
	public itReceivableAtRuntime register(itReceivableAtRuntime receivable, Object listener) throws NullPointerException, RegisteringException
	{
		if (listener == null || receivable == null)
			throw new NullPointerException("The receivable message and its destination should be both not null");

		Set<Object> p;
		itReceivableAtRuntime r = find(receivable);
		if (r == null)
		{
			r = receivable;
			p = new HashSet<Object>();
			messages.put(r, p);
		} else
		{
			p = messages.get(r);
		}
		if (p.add(listener))
		{
			Set<itReceivableAtRuntime> a;
			Object o = find(listener);
			if (o == null)
			{
				o = listener;
				a = new HashSet<itReceivableAtRuntime>();
				messagesRev.put(o, a);
			} else
			{
				a = messagesRev.get(o);
			}
			// If the reverse side already had the pair, the forward addition is rolled back, and
			// the message key is removed if that left it without listeners.
			if (a.add(receivable))
				return r;
			else
			{
				p.remove(listener);
				if (p.size() == 0)
					messages.remove(r);
				return null;
			}
		} else
		{
			return null;
		}
	}

	/**
	 * Returns true once the forward pair is removed, even when the reverse entry is missing.
	 * Returns false if the message is unknown or the listener was not attached to it.
	 */
	public boolean unregister(itReceivableAtRuntime receivable, Object listener)
	{
		itReceivableAtRuntime m = find(receivable);
		if (m == null)
			return false;
		Set<Object> p = messages.get(m);
		if (p.remove(listener))
		{
			if (p.size() == 0)
				messages.remove(m);
			Object o = find(listener);
			if (o == null)
				return false;
			Set<itReceivableAtRuntime> a = messagesRev.get(listener);
			if (a.remove(receivable))
			{
				if (a.size() == 0)
					messagesRev.remove(o);
			}
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * Detaches the listener from all its messages, returning false if it had none.
	 */
	public boolean unregister(Object dest)
	{
		if (messagesRev.get(dest) == null)
			return false;
		// iterate over a copy, unregister() removes from the listener's set
		Set<itReceivableAtRuntime> rs = new HashSet<itReceivableAtRuntime>(messagesRev.get(dest));
		for (itReceivableAtRuntime r : rs)
			unregister(r, dest);
		return true;
	}

	public itReceivableAtRuntime find(itReceivableAtRuntime msg)
	{
		for (itReceivableAtRuntime m : messages.keySet())
			if (m.equals(msg))
				return m;
		return null;
	}

	public Object find(Object msg)
	{
		for (Object m : messagesRev.keySet())
			if (m.equals(msg))
				return m;
		return null;
	}

	/**
	 * Every watched message is informed regardless of its listeners, and a null source is ignored.
	 */
	public void _informAllHasBeenReceived(long now, itExternalRuntimeMessage source)
	{
		if (source == null)
			return;

		for (itReceivableAtRuntime auto : messages.keySet())
		{
			ATVSTECentral.logger().log3.printf("===Watched messages: %d: %s: informHasBeenreceived%n", now, auto);
			auto._informHasBeenReceived(now, source);
		}
	}

	public void ReInitializeAll(long now)
	{
		Iterator i = messages.keySet().iterator();
		while (i.hasNext())
			((itMessage) i.next()).ReInitialize(now);
	}

	public boolean IsExpectingMidi()
	{
		for (itReceivableAtRuntime m : this.ExportMessages())
			if (m instanceof clMidiMsg)
				return true;
		return false;
	}

	/**
	 * A plain type filter over the watched messages; cl must not be null.
	 */
	public <T extends itMessage> Set<T> ExportMessages(Class<T> cl)
	{
		if (cl == null)
			throw new NullPointerException("ExportMessages(null) is not allowed, use ExportMessage() instead");
		Set<T> exp = new HashSet<T>();
		for (itReceivableAtRuntime msg : messages.keySet())
			if (cl.isInstance(msg))
				exp.add(cl.cast(msg));
		return exp;
	}

	public Set<itReceivableAtRuntime> ExportMessages()
	{
		return new HashSet<itReceivableAtRuntime>(messages.keySet());
	}
}
