package Weldedex.Common.GUI;

import Weldedex.Zweegui.clSlidedSpinner;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/* clTimeSpinner
 * -----------------------------------------------------------------------------
 * A clTimeSpinner is a spinner component used to display and modify time 
 * values formatted by a TimeFormat
 * 
 */


public class clTimeSpinner  extends clSlidedSpinner
{
	NumberFormatter timeFormatter;
	
	public clTimeSpinner()
	{
		// Starts at 0 with a minimum of 0 and no upper bound (null maximum).
		super(new SpinnerNumberModel( new Float(0), new Float(0), null, new Float(100000)) );
		

		TimeFormat timeFormat = new TimeFormat();
		// One formatter serves the default, display and edit states, so typed text is parsed by
		// TimeFormat and returned as Float.
		timeFormatter = new NumberFormatter(timeFormat); 
		timeFormatter.setValueClass(Float.class);	
		((JSpinner.DefaultEditor)getEditor()).getTextField().setFormatterFactory(new DefaultFormatterFactory(
				timeFormatter, timeFormatter, timeFormatter));
	}	
}
