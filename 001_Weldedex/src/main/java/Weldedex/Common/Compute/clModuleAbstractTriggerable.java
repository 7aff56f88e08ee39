package Weldedex.Common.Compute;

import Weldedex.Common.Misc.ATVSTECentral;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.ShortMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Abstract class that represents a module activated by a trigger message.
 * A TriggeredModule has a TriggerMessage, which is the message required for its activation.
 * When being triggered, the TriggeredModule checks whether it can be triggered,
 * i.e. whether none of its parameters is still waiting for the same trigger.
 */
public abstract class clModuleAbstractTriggerable
	extends clModuleAbstract
	implements itTriggerable,PropertyChangeListener{
	
	/**
	 * Timestamp of the last succesful trigger (i.e the last trigger that allowed this module
	 * to be triggered)
	 */
	protected long lastTriggeredTimestamp=Long.MIN_VALUE;
	
	/**
	 * The message this module will respond to.
	 * This field is not final, as it is possible to change it dynamically
	 * (when the application is running)
	 */
	protected itTriggerMsg trigger=null;
	/**
	 * The module to which this module is listening to trigger itself
	 */
	protected clModuleAbstract outableModule=null;
	/**
	 * The itTriggerDependant we defined for listening to
	 * PropertyChangesEvents from the trigger, so that we can follow
	 * its modifications
	 */
	protected final itTriggerDependant triggerStateChangesListener = new TriggerMessageStateChangesListener();
	
	/**
	 * List of listeners notified when this module is triggered
	 */
	protected List<TriggerPerformedListener> triggeredListenerList;
	
	/**
	 * Constructor of the clModuleAbstractTriggerable class.
	 * @param parent The object the module will be linked to
	 * @param id The object's ID
	 */
	public clModuleAbstractTriggerable(clModules parent,long id){
		super(parent,id);

		// The field has no initializer, so a list already created while super(...) ran is kept
		// rather than replaced.
		if (triggeredListenerList==null) triggeredListenerList = new ArrayList<>();

		// Parameters that take a value from the trigger listen to this module's property changes,
		// so they receive the "trigger" change and the willWorkWhenTriggeredBy check of
		// setTriggerMessage.
		clParamAbstract[] params = Params();
		int count = params.length;
		for (int i = 0; i < count; i++) {
			if (params[i] instanceof itValuableFromTrigger) addPropertyChangeListener((itValuableFromTrigger)params[i]);
		}
		
		// Called from the constructor, so a subclass override runs before the subclass's own field
		// initializers, and this.trigger is still null here.
		buildGiversForSource();
	}
	
	/**
	 * Checks that the current trigger is able to provide the values the out
	 * message requests, then assigns this Out Message to this Module.
	 * @param msg the message this module will produce.
	 * @throws RegisteringException if the message cannot be registered, or if the
	 * trigger cannot provide the values requested by the message
	 */
	@Override
	public void setProducedMsg(itOutMsg msg) throws RegisteringException{
		// checking a trigger exists when out message need values from it
		ValidateTriggerOutCombinaison(this.trigger, msg); 
		
		// Validation runs first, so a rejected message never reaches super.setProducedMsg.
		super.setProducedMsg(msg);
	}
	
	/**
	 * Will say whether the combinaison of the given trigger and out messages is
	 * acceptable.
	 * Acceptability is relative to the fact that the out message should
	 * have one or more of its value computed 'on the flow' by the trigger.
	 * If the given out-message does not require flow-values, this methode
	 * just 'passes'. If, on contrary, it requests at least one value from the
	 * trigger, an exception will be raised if the trigger won't be able to provide
	 * the requested value(s). 
	 * @param trigger The trigger message currently associated to (or arriving to,
	 * as this method can also be called during a trigger-change process) the
	 * module.
	 * @param out The out message currently associated to (or arriving to)
	 * the module
	 * @throws RegisteringException if the given out message requires a
	 * trigger message and no or the wrong (unable to provide the values) trigger is given.
	 */
	public static void ValidateTriggerOutCombinaison(itTriggerMsg trigger, itOutMsg out) throws RegisteringException{
		// A null out message needs nothing from the trigger, so any trigger, including none, is
		// accepted.
		if (out==null) return;
		
		// Only MIDI out messages are checked; any other out message passes whatever the trigger
		// is.
		if (out instanceof clMidiMsgOut){
			clMidiMsgOut midi = ((clMidiMsgOut)out);
			// -131 marks a value to be taken from the trigger
			if (midi.amount==clMidiMsg.PARAM_TRIGGER
							|| midi.note==clMidiMsg.PARAM_TRIGGER
							|| midi.channel==clMidiMsg.PARAM_TRIGGER)
			{
				if (trigger==null) 
					throw new RegisteringException("A trigger is required for out messages retrieving some of their values from a trigger");
				else{
					if (!(trigger instanceof clMidiMsgReceivable)) 
						throw new RegisteringException("A midi trigger is required for out messages retrieving some of their values from a trigger");
					
					// Each field read from the trigger needs its own value giver; e.g. a note
					// taken from the trigger needs a TYPE_NOTE giver.
					if (midi.channel==clMidiMsg.PARAM_TRIGGER && trigger.getTriggerValueGiver(itValueGiver.TYPE_CHANNEL)==null) 
						throw new RegisteringException("The trigger message does not provide the Channel value that the Out message requests");
					
					if (midi.note==clMidiMsg.PARAM_TRIGGER && trigger.getTriggerValueGiver(itValueGiver.TYPE_NOTE)==null) 
						throw new RegisteringException("The trigger message does not provide the Note value that the Out message requests");
					
					// note-on (144) takes the velocity, other statuses the amount
					if (midi.amount==clMidiMsg.PARAM_TRIGGER
							&& ((midi.status==ShortMessage.NOTE_ON 
								&& trigger.getTriggerValueGiver(itValueGiver.TYPE_VELOCITY)==null)
						|| (midi.status!=ShortMessage.NOTE_ON 
								&&
								trigger.getTriggerValueGiver(itValueGiver.TYPE_BASEVALUE)==null))
						) throw new RegisteringException("The trigger does not provide the Velocity or Amount value that the Out message requests");
				}
					
			}
	
		}
	}
	
	
	/**
	 * Associate a given message as this module's trigger. The given
	 * message will act as the module's trigger. This trigger message will be
	 * used to launch execution.
	 * @param newTrigger The message the module should be associated to.
	 */
	public void setTriggerMessage(itTriggerMsg newTrigger) throws Exception{
		// old trigger remembering
		itTriggerMsg oldTrigger = this.trigger;
		
		// check if this trigger can be registered
		if (newTrigger!=null && newTrigger.getRealTriggerMsg()==null) throw new RegisteringException("This trigger is empty or not suitable. Check trigger's definition.");
			
		
		// check if the new trigger is acceptable for all our values-givers
		
		PropertyChangeListener[] listeners = getPropertyChangeListeners();
		// Every check below runs before any field is changed, so a dependant listener that throws
		// leaves the module on its old trigger and producer.
		for (int i = 0; i < listeners.length; i++) {
			if (listeners[i] instanceof itTriggerDependant) ((itTriggerDependant)listeners[i]).willWorkWhenTriggeredBy(newTrigger);
		}
		
		// check if I can validly associate the out and this new trigger
		ValidateTriggerOutCombinaison(newTrigger, this.out);
		
		// check in case it is a itOutMsg that it has a non-null producer
		clModuleAbstract newOutableModule = null;
		// A trigger that is another module's out message must have a module producer, which is
		// followed through its "out" property.
		if (newTrigger instanceof itOutMsg){
			// We ensure that the message's producer is not null (to avoid listening
			// to a message that will never have a producer)
			itOutable o = ((itOutMsg)newTrigger).getProducer();
			if (o==null) throw new RegisteringException("This source will never be produced");
 			else{
				if (!(o instanceof clModuleAbstract)) throw new RegisteringException("Don't know how to handle non-Module outable");
				
				newOutableModule = (clModuleAbstract)o;
			}
		}
		
		/*
		 *  all is ok: we now initiate the new trigger/source
		 */

		// registering the trigger with the ensemble's triggers
		this.trigger = parent.ensemble.triggers.register(this, newTrigger);
		
		// stopping to listen existing trigger state changes, and listening to the new trigger
		if (oldTrigger instanceof clModuleAbstract) ((clModuleAbstract)oldTrigger).removePropertyChangeListener(triggerStateChangesListener);
		// The state-change listener is only moved when the old and new triggers are modules; other
		// trigger messages are not followed.
		if (newTrigger instanceof clModuleAbstract) ((clModuleAbstract)newTrigger).addPropertyChangeListener(triggerStateChangesListener);
		
		// if we were listening to a different non-null outable module, we stop listening to it
		if (this.outableModule!=null && !this.outableModule.equals(newOutableModule)) this.outableModule.removePropertyChangeListener("out", this);

		
		// if a new, different non-null outable module is given, we add ourself to its listeners
		if (newOutableModule!=null && !newOutableModule.equals(this.outableModule))  newOutableModule.addPropertyChangeListener("out", this);
		// Assigned only after both listener updates above, which compare against the previous
		// producer.
		this.outableModule = newOutableModule;
		// Rebuilt once trigger and producer are both set, as subclasses read this.trigger.
		this.buildGiversForSource();
		
		// since everything went ok, we notify the ensemble state changed
		parent.ensemble.IndicateStateChanged();
		
		// Fired last, with the argument passed in rather than the value returned by register.
		firePropertyChange("trigger",oldTrigger,newTrigger);
	}
	
	/**
	 * Build the value givers for the current source. This method will be called right
	 * after setting trigger's message, allowing subclasses to act on the newly set this.trigger.
	 */
	protected void buildGiversForSource(){
		// used by sub-classes
	}
	
	/***************************************************************************
	 * Following lines contain methods and definitions to listen to the module
	 * producing the trigger message.
	 * 
	 * In case the trigger message is not a itOutMsg, the following
	 * functions are not used.
	 **************************************************************************/
	
	/**
	 * Definition of the PropertyChangeListener. Used to listen to
	 * "out" property changes on the module producing the trigger.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		// Only "out" changes from the current producer are handled; events from a module no longer
		// followed are ignored.
		if ("out".equals(e.getPropertyName()) && e.getSource().equals(outableModule)){
			itOutMsg newOut = (itOutMsg)e.getNewValue();
			
			// The producer's new out message becomes the trigger directly, without register or the
			// checks of setTriggerMessage; an out message that is not a trigger message leaves no
			// trigger.
			if (newOut instanceof itTriggerMsg) trigger = (itTriggerMsg)newOut;
			else trigger = null;
			
			if (panel!=null) panel.informRefreshNeeded();
			buildGiversForSource();
		}
	}
	
	/**
	 * Simple getTrigger method
	 * @return The message seen by this module as the trigger message
	 */
	public final itTriggerMsg getTriggerMessage(){
		return this.trigger;
	}
	
	/**
	 * The method called when the trigger detection mechanism has found the trigger message.
	 * It just initiates the trigger by calling _Trigger_and_sayIsOk
	 * @param trigger Value seen by the energy as the trigger
	 * @param now Time at which the system should be considered in the energy's opinion
	 */
	public void _Trigger(itRuntimeMsg trigger,long now){
		// An unavailable module ignores triggers: no timestamp update and no listener is fired.
		if (!available) return;
		_Trigger_and_sayIsOk(trigger,now);
	}
	
	/**
	 * Initiate self's trigger.<br />
	 * As this method will be called also and foremost in subclass's _Trigger(,) method,
	 * we define it as final so that it cannot be again overwriten by subclasses.
	 * @param trigger Value seen by the energy as the trigger
	 * @param now Time at which the system should be considered in the energy's opinion
	 * @return Whether the module triggering was successful. Can be unsuccessful in the
	 * case a self's param has already received a triggerMessage that has still not
	 * been released.
	 */
	protected final boolean _Trigger_and_sayIsOk(itRuntimeMsg trigger,long now){
		// check if no parameter is still waiting for this trigger
		clParamAbstract[] params = Params();
		// One parameter still waiting for this trigger at now refuses the whole trigger, and
		// lastTriggeredTimestamp keeps its earlier value.
		for (int i = 0; i < params.length; i++) {
			if (	params[i] instanceof itReleasable
					&& ((itReleasable)params[i])._isWaitingForThis(trigger,now)	){
				ATVSTECentral.logger().log4.println("I can't be triggered: still have an unreleased parameter waiting for the same trigger");
				return false;
			}
		}
		ATVSTECentral.logger().log4.println("I confirm I can be triggered");
		// Set before the listeners run, so they already see the new timestamp.
		lastTriggeredTimestamp=now;
		fireTriggerPerformed(now,trigger);
		return true;
	}
	
	/**
	 * Add a listener to the list of listeners of this element
	 * @param listener The listener to add.
	 */
	public void addTriggerPerformedListener(TriggerPerformedListener listener){
		if (triggeredListenerList==null) triggeredListenerList = new ArrayList<>();
		triggeredListenerList.add(listener);
	}
	
	/**
	 * Removes the given listener from the list of listeners of this element.
	 * If the given listener is not found, nothing is changed.
	 * @param listener The listener to remove.
	 */
	public void removeTriggerPerformedListener(TriggerPerformedListener listener){
		if (triggeredListenerList==null) return;
		triggeredListenerList.remove(listener);
	}
	
	/**
	 * Returns the list of TriggerPerformedListeners registered for this module.
	 * If this module has no listeners, an empty array is returned.
	 * @return an array of TriggerPerformedListeners
	 */
	public TriggerPerformedListener[] getTriggerPerformedListeners(){
		return triggeredListenerList.toArray(new TriggerPerformedListener[0]);
	}
	
	/**
	 * Creates a new TriggeredEvent, and apply it to the list of listeners of
	 * this module
	 * @param when Time at which the system should be considered in the energy's opinion
	 * @param trigger Value seen by the energy as the trigger
	 */
	protected void fireTriggerPerformed(long when, itRuntimeMsg trigger) {
		fireTriggerPerformed(new TriggeredEvent(this, when, trigger));
	}
	
	/**
	 * Propagate the given event to the listeners of this module
	 * @param event The TriggeredEvent to send to the listeners.
	 */
	protected void fireTriggerPerformed(TriggeredEvent event){
		// Listeners are called from a copy, so one may add or remove listeners inside
		// TriggerPerformed; the change applies from the next trigger.
		Object[] listeners = triggeredListenerList.toArray();
		for (int i = 0;  i < listeners.length; i++) {
			((TriggerPerformedListener)listeners[i]).TriggerPerformed(event);
			ATVSTECentral.logger().log4.print(listeners[i]+" - ");
		}
	}
	 
	/***************************************************************************
	 * End of the event-related methods
	 **************************************************************************/

	/**
	 * Initiate itself at a runtime of start date specified.
	 * It re-initiates its lastTriggeredTimestamp value and then
	 * calls super.ReInitialize(now);
	 * @param now The time at which this initiation occurs
	 */
	@Override
	public void ReInitialize(long now){
		// Long.MIN_VALUE stands for "never triggered", as any real timestamp compares greater.
		lastTriggeredTimestamp=Long.MIN_VALUE;
		
		super.ReInitialize(now);
	}

	/**
	 * Overrides clAbstractPrintable.DescribeAsXML_Full for adding the trigger
	 */
	@Override
	public Node DescribeAsXML_Full(Document doc){
		Element element = (Element)super.DescribeAsXML_Full(doc);
	
		// With no trigger no element is written, and FillFromXML reads that absence as
		// setTriggerMessage(null).
		if (trigger!=null){
			Element el2 = doc.createElement("trigger");
			el2.appendChild(trigger.DescribeAsXML(doc));
			element.appendChild(el2);
		}
	
		return element;
	}

	@Override
	protected void FillFromXML(Element elModule, DefaultEnsemble ensemble, List<Exception> warnings) throws LoadException {
			// getElementsByTagName searches all descendants, and only the first "trigger" found is
			// used.
			Element elTrigger = (Element) elModule.getElementsByTagName("trigger").item(0);
			// extracting trigger message
			try{
				if (elTrigger != null){
					Element elMessage = (Element)elTrigger.getElementsByTagName("message").item(0);
					itTriggerMsg message = (itTriggerMsg) clModuleAbstract.GetMessageFromXML(DefaultMessageConstructor.CONTEXTTRIGGER, elMessage, ensemble, warnings);
					// A failing trigger is only recorded as a warning; loading goes on with
					// super.FillFromXML.
					setTriggerMessage(message);
				}else setTriggerMessage(null);
			}catch(Exception ex){
				warnings.add( new LoadException("Cannot add trigger message", ex)); 
			}
		
		// The trigger is set before the rest of the module is filled.
		super.FillFromXML(elModule, ensemble, warnings);
		
		
	}
	
	/************************************************************
	 ****       TriggerMessageStateChangesListener
	 ***********************************************************/
	
	/**
	 * Definition of the listener that listens to trigger changes
	 */
	class TriggerMessageStateChangesListener 
		implements itTriggerDependant{

		/**
		 * Passes the proposed trigger on to this module's own dependant listeners, so a refusal
		 * from any of them fails the caller's check too.
		 */
		public void willWorkWhenTriggeredBy(itTriggerMsg trigger) throws Exception{
			// only when the module's current trigger differs from its real trigger message
			// are the dependant listeners informed of the new trigger
			if (!clModuleAbstractTriggerable.this.trigger.equals(clModuleAbstractTriggerable.this.trigger.getRealTriggerMsg())){
				PropertyChangeListener[] listeners = clModuleAbstractTriggerable.this.getPropertyChangeListeners();
				for (int i = 0; i < listeners.length; i++) {
					if (listeners[i] instanceof itTriggerDependant) ((itTriggerDependant)listeners[i]).willWorkWhenTriggeredBy(trigger);
				}
			}
		}

		/**
		 * A propertyChangeEvent occurs when the trigger has changed, e.g. when
		 * the user associates a new trigger message.
		 */
		public void propertyChange(PropertyChangeEvent e) {
			if ("trigger".equals(e.getPropertyName())) {
				try {
					itTriggerMsg newMessage = (itTriggerMsg) e.getNewValue();
					willWorkWhenTriggeredBy(newMessage);
				} catch (Exception ex) {
					// Rethrown unchecked, as propertyChange cannot declare checked exceptions; it
					// reaches the code firing the "trigger" change, after that change was made.
					throw new GenericRuntimeException("You cannot use this new trigger definition",ex);
				}
			}

		}

	}
}
