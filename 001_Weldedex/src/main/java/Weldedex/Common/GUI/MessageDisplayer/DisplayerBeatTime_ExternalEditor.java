/*
 * Builds the popup that edits or creates a beat or time message: a start value with a unit choice,
 * and an optional repeat pace. Opening the popup for an existing or new message first runs the
 * parent's show logic and then loads that message's fields into the widgets. Validation reads the
 * widgets back, commits typed text first, and builds a clBeatMsg when the unit is beats or a
 * clTimeMsg otherwise. The repeat checkbox, through actionPerformed, decides whether the pace
 * spinner and its label are enabled.
 */
package Weldedex.Common.GUI.MessageDisplayer;

import Weldedex.Common.Compute.clBeatMsg;
import Weldedex.Common.Compute.clBeatTimeMsg;
import Weldedex.Common.Compute.clTimeMsg;
import Weldedex.Common.GUI.clParamPanelAbstract;
import Weldedex.Common.GUI.clTimeSpinner;
import Weldedex.Zweegui.clComboBox;
import Weldedex.Zweegui.clSlidedSpinner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DisplayerBeatTime_ExternalEditor<T> extends clAbstractMessageExternalEditor<T> implements ActionListener
{

	/**
	 * Message loaded when the popup opens for creation; if it is null, ReinitializeDialog leaves
	 * the widgets as they were.
	 */
	private clBeatTimeMsg defMessageForCreation = null;
	private clSlidedSpinner txtStart;
	private clSlidedSpinner txtPace;
	private clComboBox lstUnit;
	private JCheckBox chkRepeated;
	private JLabel labRepeat;
	
	DisplayerBeatTime_ExternalEditor(itMessageDisplayer<T> parentDisplayer, clBeatTimeMsg defMessageForCreation) throws IllegalArgumentException
	{
		this(parentDisplayer, "", defMessageForCreation);
	}
	
	DisplayerBeatTime_ExternalEditor(itMessageDisplayer<T> parentDisplayer, String title, clBeatTimeMsg defMessageForCreation) throws IllegalArgumentException
	{
		super(parentDisplayer, title);
		this.defMessageForCreation = defMessageForCreation;
		jbInit();
	}

	private void jbInit()
	{
		getMessagePane().setLayout(new BoxLayout(getMessagePane(), BoxLayout.PAGE_AXIS));
		
		JPanel panStart = new JPanel(); getMessagePane().add(panStart);
		JLabel labStart = new JLabel("Start at: "); panStart.add(labStart);
		txtStart = new clTimeSpinner();
		labStart.setLabelFor(txtStart);
		((javax.swing.JSpinner.DefaultEditor)txtStart.getEditor()).getTextField().addKeyListener(this);
		clParamPanelAbstract.SetStandardSize(txtStart, clParamPanelAbstract.NORMAL); panStart.add(txtStart);
		
		// The item values carry the unit: 0 means seconds and 1 means beats, a mapping that
		// ReinitializeDialog and ValidateMessageDefinition both rely on.
		int[] values = {0, 1};
		JLabel[] labels = {new JLabel("sec."), new JLabel("beats")};
		lstUnit = new clComboBox(values, labels); lstUnit.addKeyListener(this); clParamPanelAbstract.SetStandardSize(lstUnit, clParamPanelAbstract.NORMAL); panStart.add(lstUnit);
		
		JPanel panRepeated = new JPanel(); getMessagePane().add(panRepeated);
		chkRepeated = new JCheckBox(); chkRepeated.addKeyListener(this); chkRepeated.addActionListener(this); panRepeated.add(chkRepeated);
		labRepeat = new JLabel("Repeated every: "); panRepeated.add(labRepeat);
		txtPace = new clTimeSpinner();
		txtPace.getEditor().addKeyListener(this); ((javax.swing.JSpinner.DefaultEditor)txtPace.getEditor()).getTextField().addKeyListener(this);
		labRepeat.setLabelFor(txtPace);
		clParamPanelAbstract.SetStandardSize(txtPace, clParamPanelAbstract.NORMAL); panRepeated.add(txtPace);
	}

	protected void showPopupForMessage(T messageToDisplay)
	{
		// A null message passes this check and leaves the widgets unchanged except for the repeat
		// enabling.
		if(messageToDisplay != null && !clBeatTimeMsg.class.isAssignableFrom(messageToDisplay.getClass())) throw new IllegalArgumentException("This dialog cannot display this kind of messages");

		super.showPopupForMessage(messageToDisplay);
		
		ReinitializeDialog((clBeatTimeMsg)messageToDisplay);
	}

	public void showPopupForNewMessage()
	{
		super.showPopupForNewMessage();
		ReinitializeDialog(defMessageForCreation);
	}

	private void ReinitializeDialog(clBeatTimeMsg messageToDisplay)
	{
		if(messageToDisplay != null)
		{
			// Messages built from a tempo select the beats entry (1), others the seconds entry
			// (0).
			lstUnit.setSelectedItem(messageToDisplay.isFromTempo() ? 1 : 0);
			chkRepeated.setSelected(messageToDisplay.isRepeated());
			txtStart.setValue(new Float(messageToDisplay.getDelay()));
			txtPace.setValue(new Float(messageToDisplay.getPace()));
		}
		
		refreshRepeated();
	}

	public void refresh()
	{
		// Casts the parent's current message, which showPopupForMessage only lets through as a
		// clBeatTimeMsg or null.
		ReinitializeDialog((clBeatTimeMsg)message);
	}

	protected T ValidateMessageDefinition() throws Exception
	{
		// Committing first makes text still being typed count; a failing commit leaves the method
		// through its throws clause.
		txtStart.commitEdit(); txtPace.commitEdit();
		float start = ((Number)txtStart.getValue()).floatValue();
		// A cleared checkbox forces pace 0 whatever the spinner shows, e.g. start 2.5 with repeat
		// off gives (2.5, 0).
		float pace = chkRepeated.isSelected() ? ((Number)txtPace.getValue()).floatValue() : 0;
		
		if( ((Number)lstUnit.getSelectedItem()).intValue() == 1) return (T)new clBeatMsg(start, pace);
		else return (T)new clTimeMsg(start, pace);
	}

	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource().equals(chkRepeated)) refreshRepeated();
	}
	
	/**
	 * Runs after each load and on each checkbox action so the pace controls follow the checkbox
	 * state.
	 */
	private void refreshRepeated()
	{
		txtPace.setEnabled(chkRepeated.isSelected());
		labRepeat.setEnabled(chkRepeated.isSelected());
	}

}
