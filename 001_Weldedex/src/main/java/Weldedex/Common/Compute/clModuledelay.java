/*
 * Delays every message received from the trigger and replays it later. _Trigger computes a due
 * time from parDelayTime, queues the message in a set sorted by timestamp, and stores a snapshot
 * of the trigger's values beside it. _computeValue runs at most once per instant, on demand from
 * _canTrigger, _canRelease, _Complete and the value-giver wrappers. It takes out every event that
 * is due, sorts it into the trigger, release and MIDI output sets, and makes the latest due
 * snapshot the current values. _Stop replays pending note-offs at the stop time and empties the
 * queue.
 */
package Weldedex.Common.Compute;

import Weldedex.Common.Misc.ATVSTECentral;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.sound.midi.ShortMessage;
import javax.swing.JOptionPane;

/**
 * Delays the messages received from its trigger by parDelayTime. <br> Each
 * delayed message is stored together with the values given by the trigger's
 * value givers at reception time.
 */
public class clModuledelay extends clModuleAbstractTriggerable implements itTriggerMsg,itMidiProducer,
												itOutable,itReleaseMsg,itMidiOutMsg{

	private clParamDuration parDelayTime;
	private SortedSet<clEvent> messages; // pending delayed events, sorted by timestamp
	private SortedSet<clEventValues> values; // value snapshots for each pending event
	private ArrayList<clMidiEvent> events;
	private Set<itRuntimeMsg> messagesTrigger;
	private Set<itRuntimeMsg> messagesReleaser;
	private Set<clMidiEvent> messagesOutput;
	/**
	 * Time of the last _computeValue pass; a call at this time or earlier returns at once, so the
	 * due events gathered for an instant are not lost by a second query at the same time.
	 */
	protected long lastComputedTime;
	private clEventValues delayedValues;
	private itValueGiver[] arrGivers;
	private boolean[] okGivers;
	/**
	 * Filled once in initGivers with one wrapper per value type; buildGiversForSource and
	 * getTriggerValueGiver expose only the types the current trigger provides.
	 */
	private Map<Integer, itValueGiver> givers; // value givers by value type


	public clModuledelay(clModules parent, long id) {
		super(parent, id);
		messages = new TreeSet<>();
		values = new TreeSet<>();
		events=new ArrayList<>(2);
		messagesTrigger=new LinkedHashSet<itRuntimeMsg>();
		messagesReleaser=new LinkedHashSet<itRuntimeMsg>();
		messagesOutput=new TreeSet<clMidiEvent>();
		delayedValues=null;
		lastComputedTime=0;
		lastCompletedTime=0;
		givers=new HashMap<Integer, itValueGiver>();
		initGivers();
		try {
			setProducedMsg(this);
		} catch (RegisteringException e) {}

	}// of constructor

	/**
	 * Each wrapper delegates to _getValueGiver or _isGiverAvailable, so values come from the
	 * delayed snapshot rather than from the trigger. arrGivers stays empty until
	 * buildGiversForSource runs with a trigger.
	 */
	protected void initGivers() {
		givers.put(itValueGiver.TYPE_NOTE, new clAbstractModuleValueGiver(this,itValueGiver.TYPE_NOTE){
			public float _getValue(long now) throws NeverTriggeredTriggerException,UnavailableValueGiverException {
				return clModuledelay.this._getValueGiver(now,itValueGiver.TYPE_NOTE);
			}
			public boolean _isAvailable(long now) {
				return clModuledelay.this._isGiverAvailable(now);
			}
		});
		givers.put(itValueGiver.TYPE_VELOCITY, new clAbstractModuleValueGiver(this,itValueGiver.TYPE_VELOCITY){
			public float _getValue(long now) throws NeverTriggeredTriggerException,UnavailableValueGiverException {
				return clModuledelay.this._getValueGiver(now,itValueGiver.TYPE_VELOCITY);
			}
			public boolean _isAvailable(long now) {
				return clModuledelay.this._isGiverAvailable(now);
			}
		});
		givers.put(itValueGiver.TYPE_CHANNEL, new clAbstractModuleValueGiver(this,itValueGiver.TYPE_CHANNEL){
			public float _getValue(long now) throws NeverTriggeredTriggerException,UnavailableValueGiverException {
				return clModuledelay.this._getValueGiver(now,itValueGiver.TYPE_CHANNEL);
			}
			public boolean _isAvailable(long now) {
				return clModuledelay.this._isGiverAvailable(now);
			}
		});
		givers.put(itValueGiver.TYPE_BASEVALUE, new clAbstractModuleValueGiver(this,itValueGiver.TYPE_BASEVALUE){
			public float _getValue(long now) throws NeverTriggeredTriggerException,UnavailableValueGiverException {
				return clModuledelay.this._getValueGiver(now,itValueGiver.TYPE_BASEVALUE);
			}
			public boolean _isAvailable(long now) {
				return clModuledelay.this._isGiverAvailable(now);
			}
		});
		arrGivers=itValueGiver.noGivers;
	}

	protected float _computeValue(long now) throws NeverTriggeredTriggerException {
		super._computeValue(now);
		if (lastComputedTime>=now)
			return value;

		// The three output sets are rebuilt on each new instant, so they hold only what became due
		// between the previous pass and now.
		messagesTrigger.clear();
		messagesReleaser.clear();
		messagesOutput.clear();
		// The loop can stop at the first event later than now because the set is ordered by
		// timestamp.
		Iterator it=messages.iterator();
		clEvent e;
		while(it.hasNext())
		{
			e=(clEvent)it.next();
			if (e.timestamp>now)
				break;

			// A clMidiMsg is reported both as a trigger and as a release.
			if (e.message instanceof itTriggerMsg || e.message instanceof clMidiMsg)
				messagesTrigger.add(e.message);

			if (e.message instanceof itReleaseMsg || e.message instanceof clMidiMsg)
				messagesReleaser.add(e.message);

			if (e instanceof clMidiEvent && isExporting)
				messagesOutput.add((clMidiEvent)e);

			// Removing the event ensures it is delivered by exactly one pass.
			it.remove();
		}

		Iterator valueIt=values.iterator();
		clEventValues e2;
		while(valueIt.hasNext())
		{
			e2=(clEventValues)valueIt.next();
			if (e2.timestamp>now) 
				break;
			
			// Later due snapshots overwrite earlier ones. For example, with snapshots due at 100
			// and 150 and now=160, delayedValues ends as the one due at 150.
			delayedValues=e2;
			valueIt.remove();
		}


		lastComputedTime=now;

		return value;
	}

	/**@hidden*/
	public clParamAbstract[] Params()
	{
		return new clParamAbstract[]{parDelayTime};
	}

	/**@hidden*/
	protected void InitParams() throws NullPointerException
	{
		parDelayTime = new clParamDuration(this,"DelayTime",0.f,1.f);
	}


   /**@hidden*/
   public int Type() {
      return DefaultModuleConstructor.MODULEDELAY;
   }

   public int SuperType() {
      return DefaultModuleConstructor.MODULEDIVERSFAMILY;
   }

	public String getLabel() {
		// A named, visible or untriggered module keeps the inherited label. Otherwise the label is
		// the trigger's description plus the fixed delay, shown as beats or time, or "..." when
		// the delay is automated.
		if (getName()!=null || trigger==null || isVisible())
			return super.getLabel();
		else {
			StringBuffer sb=new StringBuffer(ATVSTECentral.Descriptor().getMessageLabel(getTriggerMessage()));
			if (parDelayTime.getAutomationMessage()==null) {
				sb.append(", + ");
				if (parDelayTime.isFromTempo())
					sb.append(clBeatTimeMsg.BeatToString(parDelayTime.getInitialValue()));
				else
					sb.append(clBeatTimeMsg.TimeToString(parDelayTime.getInitialValue()));
			}else
				sb.append(", + ...");
			return sb.toString();
		}
	}

	/**@hidden*/
	public void ReInitialize(long now) {
		// Long.MIN_VALUE makes the first _computeValue and _Complete after a reset run for any
		// time.
		lastComputedTime=Long.MIN_VALUE;
		lastCompletedTime=Long.MIN_VALUE;
		messages.clear();
		values.clear();
		messagesTrigger.clear();
		messagesReleaser.clear();
		messagesOutput.clear();
		events.clear();
		delayedValues=null;
		try {
			// A snapshot taken at the reset time makes the givers available before any delayed
			// message arrives. If building it fails, delayedValues stays null, and _getValueGiver
			// throws NeverTriggeredTriggerException until a message is delivered.
			delayedValues=new clEventValues(now, now);
		} catch (Exception e1) {
		}
		super.ReInitialize(now);
	}

	/**
	 * Value types are used directly as indexes into okGivers, so they must lie in 0..3.
	 */
	protected void buildGiversForSource() {
		arrGivers=itValueGiver.noGivers;
		if (okGivers==null) okGivers=new boolean[4];
		for(int i=0;i<4;i++) okGivers[i]=false;
		
		if (trigger!=null) {
			itValueGiver[] vgs=trigger.getTriggerValueGivers();
			int l=vgs.length;
			arrGivers=new itValueGiver[l];
			for(int i=0;i<l;i++) {
				okGivers[vgs[i].getValueType()]=true;
				arrGivers[i]=givers.get(vgs[i].getValueType());
			}
		}
	}


	/**
	 * it's not possible to have another module to produce message for this
	 * module.
	 */
	public void setProducedMsg(itOutMsg msg) throws RegisteringException {
		// Only the module itself is accepted as its output message; the constructor registers it
		// this way.
		if (!this.equals(msg))
			throw new RegisteringException(
					"Cannot set the output of this module. It is its own output message.");
		super.setProducedMsg(msg);
	}

	/**
	 * Exporting allowed only for triggers that produce midi
	 */
	public void setExporting(boolean exporting) throws RegisteringException {
		// Export can only be turned on when the trigger produces MIDI.
		if (exporting && (trigger == null || !(trigger instanceof itMidiProducer)))
				throw new RegisteringException("Only MidiMessages can be exported");
		super.setExporting(exporting);
	}

	/**
	 * it's not possible to have another module to produce message for this
	 * module.
	 */
	public void setProducer(itOutable module) throws RegisteringException {
		if (!this.equals(module))
			throw new RegisteringException(
					"Cannot set the module of this message. It is its own module.");
	}

	/** return itself * */
	public itOutable getProducer() {
		return this;
	}

	public float _giveValue(long now) {
		throw new IllegalArgumentException("clModulePiano does not provide any runtime value");
	}

	public float _giveValue(long now, int valueindex) throws IndexOutOfBoundsException {
		throw new IndexOutOfBoundsException("clModulePiano does not provide any runtime value");
	}

	protected long lastCompletedTime;
   /**
    * The output is computed only on the first call for a new time. Later calls at the same time
    * return a copy of the same list, so callers cannot alter the stored events.
    */
   public Collection<clMidiEvent> _Complete(long now) {
		if (!_isAvailable(now))
			return Collections.emptyList();
		if (now>lastCompletedTime) {
			_computeValue(now);
			events=new ArrayList<>(2);
			
			if (!messagesOutput.isEmpty())
				events.addAll(messagesOutput);
		}
		return (List<clMidiEvent>)events.clone();
	}

	public Collection<clMidiEvent> _Stop(long now) {
		// Only pending NOTE_OFF events are replayed, each restamped to the stop time; all other
		// pending messages are discarded.
		events=new ArrayList<>(2);
		
		Iterator it=messages.iterator();
		clEvent e;
		while(it.hasNext()) {
			e=(clEvent)it.next();
			if (!(e instanceof clMidiEvent) || ((clMidiEvent)e).message.status!=ShortMessage.NOTE_OFF)
				continue;

			events.add(new clMidiEvent(((clMidiEvent)e).message,now));
		}
		messages.clear();

		return events;
	}

	// the values are there once a delayed message (or the trigger at start) has given them
	private boolean _isGiverAvailable(long now) {
		if (!_isAvailable(now))
			return false;
		_computeValue(now);
		return delayedValues!=null;
	}

	/**
	 * UnavailableValueGiverException means the trigger does not provide this type.
	 * NeverTriggeredTriggerException means no snapshot exists yet.
	 */
	private float _getValueGiver(long now,int type) throws NeverTriggeredTriggerException,UnavailableValueGiverException {
		if (!okGivers[type]) throw new UnavailableValueGiverException();
		
		_computeValue(now);
		if (delayedValues!=null)
			return delayedValues._getValue(type);
		else
			throw new NeverTriggeredTriggerException();
	}
	

	public boolean _isCompatibleOut(clMidiMsgFull m) {
		if (trigger instanceof itMidiProducer)
			return trigger._isCompatible(m);
		else
			return false;
	}

	public boolean _isCompatible(itRuntimeMsg m)
	{
		return super._isCompatible(m);
	}

   /**
    * External messages never trigger this module; only messages from its own delayed queue do.
    */
   public itRuntimeMsg[] _canTrigger(long now, itExternalRuntimeMessage msg) {
		if (!_isAvailable(now))
			return null;
		if (msg!=null)
			return null;
		
		_computeValue(now);
		return this.messagesTrigger.isEmpty()?null:messagesTrigger.toArray(new itRuntimeMsg[0]);
   }

   public itTriggerMsg getRealTriggerMsg() {
		return trigger!=null ? trigger.getRealTriggerMsg() : null;
   }

	public itValueGiver[] getTriggerValueGivers()
	{
		return arrGivers;
	}

   public itValueGiver getTriggerValueGiver(int type) {
	   if (okGivers[type]) {
		   return givers.get(type);
	   }else
		   return null;
   }

	/**
	 * The check is forwarded to the trigger's real trigger message when it depends on its trigger.
	 */
	public void willWorkWhenTriggeredBy(itTriggerMsg trigger) throws Exception {
		itTriggerMsg rt=this.trigger.getRealTriggerMsg();
		if (rt instanceof itTriggerDependant)
			((itTriggerDependant)rt).willWorkWhenTriggeredBy(trigger);
	}

	public void propertyChange(PropertyChangeEvent e) {
		super.propertyChange(e);
		if ("trigger".equals(e.getPropertyName())) {
			try {
				itTriggerMsg newMessage = (itTriggerMsg) e.getNewValue();
				willWorkWhenTriggeredBy(newMessage);
			} catch (Exception ex) {
				throw new GenericRuntimeException(
						"You cannot use this new trigger definition", ex);
			}
		}
	}
	
	/**
	 * The trigger that is actually set is taken from the superclass, in case it differs from the
	 * argument.
	 */
	public void setTriggerMessage(itTriggerMsg newTrigger) throws Exception {
		itTriggerMsg oldTrigger=this.trigger;
		super.setTriggerMessage(newTrigger);
		if (trigger!=null)
			newTrigger=trigger;
		
		// Export is switched on automatically the first time a MIDI-producing trigger is attached.
		if (oldTrigger==null && newTrigger!=null && newTrigger instanceof itMidiProducer){//first time
			try {
				setExporting(true);
			} catch (RegisteringException ex) {
				ATVSTECentral.logger().log2.println(GenericException.FormatMessage("Could not set moduledelay output to active", ex));
			}
		}
		// If export is on and the new trigger does not produce MIDI, export is turned off. A
		// dialog is shown only when a GUI exists and this module belongs to the current ensemble.
		if (isExporting && !(newTrigger instanceof itMidiProducer)) {
			setExporting(false);
			// no dialog while the host loads a chunk without the editor, nor for the modules of a discarded ensemble
			if (ATVSTECentral.Application().getGUI()!=null && parent.ensemble==ATVSTECentral.Application().getCurrentEnsemble())
			JOptionPane.showConfirmDialog(ATVSTECentral.Application().getGUI().getContainingFrame(),
						"Only MidiMessages can be exported. Therefor Export option removed", ATVSTECentral.ApplicationName() , JOptionPane.YES_NO_CANCEL_OPTION);
		}
	}

   public void _Trigger(itRuntimeMsg trigger, long now) {
		if (!_isAvailable(now))
			return;

		_delayIncomingMessage(trigger, now);
		fireTriggerPerformed(now,trigger);
   }

	private void _delayIncomingMessage(itRuntimeMsg trigger, long now) {
		clEvent e;
		// The delay is evaluated with the incoming message as context. For example, now=1000 with
		// a delay of 250 gives a due time of 1250.
		long delayednow=now+(long)parDelayTime._getValue(now, trigger);
		// Full MIDI messages are wrapped as clMidiEvent, so _computeValue can export them and
		// _Stop can find their note-offs.
		if (trigger instanceof clMidiMsgFull)
			e=new clMidiEvent((clMidiMsgFull)trigger, delayednow);
		else
			e=new clEvent(trigger, delayednow);
		
		messages.add(e);
		// Because compareTo returns 0 for equal timestamps, a second snapshot due at the same
		// instant is not added. Both delayed messages then share the first snapshot.
		values.add(new clEventValues(now, delayednow));
	}

   public itRuntimeMsg[] _canRelease(long now, itExternalRuntimeMessage msg) {
		if (!_isAvailable(now))
			return null;
		if (msg!=null)
			return null;
		
		_computeValue(now);
		return this.messagesReleaser.isEmpty()?null:messagesReleaser.toArray(new itRuntimeMsg[0]);
   }
   

   /**
    * A copy of the trigger's values taken at reception time, ordered by due time. equals matches
    * compareTo, so the TreeSet keeps one snapshot per due time.
    */
   class clEventValues extends clValueGiverMemory implements Comparable<clEventValues> {
   	public final long timestamp;
		public clEventValues(long now,long delayednow) {
			super(now, clModuledelay.this.trigger);
			this.timestamp=delayednow;
		}

   	public int compareTo(clEventValues e) throws ClassCastException {
   		if (this.timestamp<e.timestamp)
   			return -1;
   		else if (this.timestamp==e.timestamp)
   			return 0;
   		else 
   			return 1;
   	}

   	public boolean equals(Object o) throws ClassCastException {
   		assert o instanceof clEventValues;
   		return this.timestamp==((clEventValues)o).timestamp;
   	}

   }
}// end of class
