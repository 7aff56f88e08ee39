/*
 * Shows a parameter as a percentage. After the parent panel builds its spinner, the spinner's text
 * field gets a formatter factory that displays values with the locale's percent format. Its edit
 * formatter normalises any trailing percent signs before parsing to Float. The tooltip gives the
 * parameter range scaled by 100.
 */
package Weldedex.Common.GUI;

import Weldedex.Common.Compute.clParamAbstractInt;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JSpinner;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class clParamPanelPercent extends clParamPanelInt
{
	clParamPanelPercent(itModulePanel parent, clParamAbstractInt p)
	{
		super(parent, p);
	}
	
	protected void jbInit() throws Exception 
	{
	//create formatters for float values interpreted as percentages
	    NumberFormat percentDisplayFormat = NumberFormat.getPercentInstance();
	
	    NumberFormatter percentEditFormatter = new NumberFormatter(percentDisplayFormat) {
	        public Object stringToValue(String s) throws ParseException
	        {
	            //replace whitespace and % to ensure only the format's own '%' suffix
	            s = s.replaceFirst("(?U)\\s*%*$", ((DecimalFormat)percentDisplayFormat).getPositiveSuffix());
	            Number number = null;
	            try {
	                number = (Number)super.stringToValue(s);
	            } catch (ParseException ex) {
	                throw ex;
	            }
	            return number;
	        }
	    };
	    // Parsed numbers are converted to Float, the value class this spinner works with.
	    percentEditFormatter.setValueClass(Float.class);
	
	    // Must run before the formatter swap below, which reaches into txtValue's editor.
	    super.jbInit();
	    
		((JSpinner.DefaultEditor)txtValue.getEditor()).getTextField().setFormatterFactory(new DefaultFormatterFactory(
		        new NumberFormatter(percentDisplayFormat), new NumberFormatter(percentDisplayFormat), percentEditFormatter));
		
		// A minimum of 0.25 appears as 25.0% in the range text.
		txtValue.setToolTipText("["+(param.getMin()*100.0F)+"%.." + (param.getMax()*100.0F)+"%]");	    
	}
	
}
