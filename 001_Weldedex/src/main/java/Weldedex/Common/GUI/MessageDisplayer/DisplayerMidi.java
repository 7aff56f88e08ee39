/*
 * Shows MIDI messages in a message combo as a label marked "M", and edits or creates them only
 * through a separate popup. The constructor requires a class compatible with clMidiMsg, which is
 * handed to the popup when it is first built. setMessage rejects any non-null message that is not
 * a clMidiMsg. ShowExternalEditor builds the popup lazily and forwards its "change" events to the
 * combo as the new message and its "cancel" events as a combo refresh.
 */
package Weldedex.Common.GUI.MessageDisplayer;

import Weldedex.Common.Compute.clMidiMsg;
import Weldedex.Common.GUI.clComboMessage;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class DisplayerMidi<T> extends clComboMessage.DefaultNonEditableDisplayer<T>
{

	private DisplayerMidi_ExternalEditor<T> externalEditor = null;
	private Class<? extends T> classATraiter = null;
	
	public DisplayerMidi(clComboMessage<T> combo){this(combo, null, null);}
	
	public DisplayerMidi(clComboMessage<T> combo, T message){this(combo, message, null);}
	
	public DisplayerMidi(clComboMessage<T> combo, Class<? extends T> ClassATraiter){this(combo, null, ClassATraiter);}
	
	public DisplayerMidi(clComboMessage<T> combo, T message, Class<? extends T> newClassATraiter)
	{
		super(combo); // call the constructor of the parent class
		// The class must be given and must be clMidiMsg or a subclass of it.
		if(newClassATraiter ==  null) throw new NullPointerException("ClassATRaiter cannot be null in DisplayerMidi");
		if(!clMidiMsg.class.isAssignableFrom(newClassATraiter)) throw new IllegalArgumentException("ClassATraiter is not compatible with clMidiMsg");
		classATraiter = newClassATraiter;
		// A non-MIDI message makes construction fail here, before the label is styled.
		setMessage(message);
		
		// Change the default looks of the displayer's label
		label.setText("M");
		label.setBackground(new Color(255, 213, 196)); // pasteur
	}
	
	public void setMessage(T message)
	{
		// Check if the message is effectively a clMidiMsg
		if(message != null && !clMidiMsg.class.isAssignableFrom(message.getClass()))
			throw new IllegalArgumentException("This displayer (" + getClass().toString() + ") can not display " + message.getClass().toString() + " messages");
		super.setMessage(message);
	}

	public boolean canEdit(T message){return message != null ? clMidiMsg.class.isAssignableFrom(message.getClass()) : false;}

	/**
	 * In-place editing is always refused, so changes go through the external popup.
	 */
	public boolean canEditInPlace(T message){return false;}
	
	public boolean canEditExternalPlace(T message){return canEdit(message);}

	public boolean canCreate(){return true;}

	public boolean canCreateInPlace(){return false;}

	public boolean canCreateExternalPlace(){return canCreate();}

	public void ShowExternalEditor(boolean newMessage)
	{
		if(externalEditor == null)
		{
			// Built on first use and reused, so the listener below is registered only once.
			externalEditor = new DisplayerMidi_ExternalEditor<T>(this, classATraiter);
			externalEditor.addPropertyChangeListener(new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent e)
				{
					if(e.getSource().equals(externalEditor))
					{
						if(e.getPropertyName().equals("change")) combo.setMessage((T)e.getNewValue());
						else if(e.getPropertyName().equals("cancel")) combo.Refresh();
					}
				}
			});
		}
		
		if(newMessage) externalEditor.showPopupForNewMessage();
		else externalEditor.showPopupForCurrentMessage();
	}
	
	
}
