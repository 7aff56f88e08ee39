package Weldedex.Common.GUI.MessageDisplayer;

import Weldedex.Common.Compute.BeatDefinitionParseException;
import Weldedex.Common.Compute.clBeatMsg;
import Weldedex.Common.Compute.clBeatTimeMsg;
import Weldedex.Common.Compute.itMessage;
import Weldedex.Common.GUI.TimeFormat;
import Weldedex.Common.GUI.clComboMessage;
import Weldedex.Common.Misc.ATVSTECentral;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class DisplayerBeat<T> extends clComboMessage.DefaultNonEditableDisplayer<T> implements PropertyChangeListener
{
	private DisplayerBeatTime_ExternalEditor<T> extEditor;
	
	protected clComboMessage.BasicDisplayerEditor<T> editor = new clComboMessage.BasicDisplayerEditor<T>(this);
	protected boolean ready = false, refreshing = false;
	
	/**
	 * Shared default for new beats: pace 0, marked repeated. If building it throws, it stays null,
	 * and the external editor then opens a new message without setting any field values.
	 */
	private static clBeatMsg defMessageForCreation = null;
	
	private static class clDefBeat0 extends clBeatMsg
	{
		clDefBeat0() throws BeatDefinitionParseException {super(0f, 0f); super.setRepeated(true);}
	}
	static{try{defMessageForCreation = new clDefBeat0();}catch(BeatDefinitionParseException ex) {}};

	public DisplayerBeat(clComboMessage<T> combo){this(combo, null);}
	
	public DisplayerBeat(clComboMessage<T> combo, T message)
	{
		super(combo); // call the constructor of the parent class
		
		// Change the default looks of the displayer's editor and label
		editor.setBorder(BorderFactory.createEmptyBorder(0,2,0,2)); // this gives a small horizontal offset between editor's content and border
		// The label only shows the letter B, so messages of this type are told apart by the letter
		// and the background colour.
		label.setText("B");
		label.setBackground(new Color(255, 250, 156)); // pasteur
		
		// Create formatters in order to display times and paces to numbers
		// Don't set specific formatters to separate editing and displaying modes: the code is simpler
		TimeFormat timeformat = new TimeFormat();
		NumberFormatter timeEditFormatter = new NumberFormatter(timeformat);
		timeEditFormatter.setValueClass(Float.class);
		editor.setFormatterFactory(new DefaultFormatterFactory(timeEditFormatter, timeEditFormatter, timeEditFormatter));
		
		// Every value change in the editor comes back through propertyChange, including changes
		// made by setMessage.
		editor.addPropertyChangeListener("value", this);
		
		// Display the specified message
		setMessage(message);
		ready = true;
	}
	
	public JComponent getEditorComponent(){return editor;}
	
	public void setMessage(T message)
	{
		// Check if the message is effectively a beat message
		if(message != null && !clBeatMsg.class.isAssignableFrom(message.getClass()))
			throw new IllegalArgumentException("This displayer (" + getClass().toString() + ") can not display " + message.getClass().toString() + " messages");
		super.setMessage(message);
		// The editor is still null if setMessage runs from the parent constructor, because field
		// initializers run after super() returns.
		if(editor != null)
		{
			// Raised while the value is pushed into the editor, so propertyChange does not write
			// it back to the combo.
			refreshing = true;
			// A null message shows a pace of 0.
			editor.setValue(new Float(message != null ? ((clBeatTimeMsg)message).getPace() : 0f));
			refreshing = false;
		}
	}
	
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Ignores value events fired during construction or while setMessage refreshes the editor.
		if((!ready || refreshing) && "value".equals(evt.getPropertyName())) return;
		
		if(!editor.isEditValid()) return; // si les champs sont invalides, on ne fait rien
		
		if(message == null) throw new NullPointerException("Cannot edit a null message"); // quoi qu'il advienne, si le combo contient un null, c'est qu'il y a un gros problème
	
		try
		{
			// Only the pace is edited in place; the delay is copied from the current message.
			T newMessage = (T)new clBeatMsg(((clBeatMsg)message).getDelay(), ((Float)editor.getValue()).floatValue());
			combo.setMessage(newMessage);
		}catch(Exception ex) {JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this), ex.getMessage(), ATVSTECentral.ApplicationName(), JOptionPane.WARNING_MESSAGE);}
	}

	public boolean canEdit(itMessage message){return message != null ? clBeatMsg.class.isAssignableFrom(message.getClass()) : false;}

	public boolean canEditInPlace(itMessage message){return canEdit(message);}

	public boolean canEditExternalPlace(itMessage message){return canEdit(message);}

	public boolean canCreate(){return true;}

	public boolean canCreateInPlace(){return false;}

	public boolean canCreateExternalPlace(){return true;}

	public void ShowExternalEditor(boolean newMessage)
	{
		if(extEditor == null)
		{
			// Built on first use only, so the listener below is attached once.
			extEditor = new DisplayerBeatTime_ExternalEditor<T>(this, defMessageForCreation);
			extEditor.addPropertyChangeListener(new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent e)
				{
					if(e.getSource().equals(extEditor))
					{
						// "change" carries the new message; "cancel" redraws the combo with the
						// message it already holds.
						if(e.getPropertyName().equals("change")) combo.setMessage((T)e.getNewValue());
						else if(e.getPropertyName().equals("cancel")) combo.Refresh();
					}
				}
			});
		}
		if(newMessage) extEditor.showPopupForNewMessage();
		else extEditor.showPopupForCurrentMessage();
	}
	
}
