/*
 * Builds a spinner editor for a MIDI note parameter. It fills two arrays: 128 float values from
 * 127 down to 0, each paired with a label from clMidiMsg.note2String. Both arrays go to a
 * NoteEditor, which is installed on a clSlidedSpinner whose start, bounds and step come from the
 * parameter.
 */
package Weldedex.Common.GUI;

import Weldedex.Common.Compute.clMidiMsg;
import Weldedex.Common.Compute.clParamAbstractInt;
import Weldedex.Zweegui.clSlidedSpinner;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

@Deprecated
public class clParamPanelNote extends clParamPanelInt
{
	public clParamPanelNote(itModulePanel parent, clParamAbstractInt p)
	{
		super(parent, p, 3, 1);
	}
	
	protected void jbInit() throws Exception
	{
		Float[] arrInt = new Float[128];
		JLabel[] arrStr = new JLabel[128];
		// Both arrays fill in descending order, so index 0 holds 127 and its note label and index
		// 127 holds 0. The increment sits inside the label expression and runs after 127-i has
		// been read for that label.
		for (int i=0; i<128; arrInt[i] = new Float(127-i) , arrStr[i] = new JLabel(clMidiMsg.note2String((127 - i++))));
		
		SpinnerModel model = new SpinnerNumberModel( new Float( param.getInitialValue()), 
				                                     new Float( param.getMin()), 
				                                     new Float( param.getMax()),
				                                     new Float( param.getInc())
		                                            );
		txtNote = new clSlidedSpinner(model);
		txtNote.setToolTipText(param.getName() + " [" + param.getMin() + ".." + param.getMax());
		
		NoteEditor editor = new NoteEditor(txtNote, arrInt, arrStr);
		txtNote.setEditor(editor);
		
		// Change GUI
		SetStandardSize(txtNote, 125);
        txtNote.setBorder(BorderFactory.createEmptyBorder());
		
        super.jbInit();
	}
	
}
