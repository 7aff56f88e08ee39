package Weldedex.Zweegui;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * A base class containing the details about a single option in the multi-toggle button. 
 */
public abstract class clMultipleToggleButtonOption
{
	/**
	 * All fields are final, so an option cannot change after construction.
	 */
	public final String id;
	public final Icon icon;
	public final String tooltip;
	public final String label;

	/**
	 * Creats a new instance
	 * @param anId The ID of the option; must not be null
	 * @param anIcon The icon of the option
	 * @param aLabel The label text of the option
	 * @param aTooltip The tooltip text of the option
	 */
	public clMultipleToggleButtonOption(String anId, Icon anIcon, String aLabel, String aTooltip)
	{
		super();
		
		// Only the ID is checked; icon, label and tooltip may be null.
		if (anId == null) 
			throw new NullPointerException("The ID cannot be null");
		id      = anId;
		icon    = anIcon;
		label   = aLabel;
		tooltip = aTooltip;
	}
	
	/**
	 * Creates a new base-option with the value, icon and tooltip provided
	 * @param anId The text used by the widget. The specific use of the provided value in some subclasses. 
	 * @param anIcon The image to be used by the widget. The specific mode of usage is subclass dependent
	 * @param aTooltip The tooltip text to be provided by the widget
	 */
	public clMultipleToggleButtonOption(String anId, Icon anIcon, String aTooltip)
	{
		// This form leaves the label null.
		this(anId, anIcon, null, aTooltip);
	}
	
	/**
	 * Method called when the choice is selected.
	 * @param e The event that triggered the selection
	 */
	abstract public void choiceSelected(ActionEvent e) throws Exception;
}
