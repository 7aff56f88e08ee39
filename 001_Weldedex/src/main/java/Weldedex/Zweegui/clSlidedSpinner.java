/*
 * Spinner with no behaviour beyond JSpinner's; both constructors delegate to it.
 */
package Weldedex.Zweegui;

import javax.swing.JSpinner;
import javax.swing.SpinnerModel;

public class clSlidedSpinner extends JSpinner
{
	public clSlidedSpinner(SpinnerModel model)
	{
		super (model);
		
	}
	
	/**
	 * JSpinner's no-argument constructor supplies an unbounded integer number model.
	 */
	public clSlidedSpinner()
	{
		super();
		
	}
	
}
