package Weldedex.Zweegui;

import java.io.Serializable;

import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * A class providing suport for a flat ComboBox interface element.
 */
public class clFlatComboBox extends clComboBox implements Serializable 
{
	/**
	 * Key under which the flat UI class is registered; getUIClassID returns it, so
	 * UIManager.getUI(this) resolves FlatComboUI instead of the standard combo box UI.
	 */
	private static final String uiClassID = "FlatComboUI";

	/**
	 * This static initializer sets the UI-defaults.
	 * This is required because it ensures that the class-specific UIs are invoked when encountered.
	 */
	static 
	{
		//On class initializtion, "put" the class ID and UI into the defaults map.
		/** @see FlatComboUI */
		UIManager.getDefaults().put(uiClassID, "Weldedex.Zweegui.FlatComboUI");
	};
	
	/**
	 * Creates a default FlatComboBox with no items.
	 */
	public clFlatComboBox()
	{
		super();
		// Re-applies the flat UI once construction is complete.
		updateUI();
	}

	/**
	 * Creates a FlatComboBox with the specified items and tooltips.
	 * @throws IllegalArgumentException If the length of tooltips does not match the length of the 
	 * items array (E[]).
	 */
	public clFlatComboBox(Object[] items, JLabel[] tooltips) throws IllegalArgumentException
	{
		super(new clComboBoxModel(items, tooltips));
		updateUI();
	}
	
	/**
	 * Creates a FlatComboBox with the specified items and tooltips.
	 * @throws IllegalArgumentException Thrown if the list of items and tooltips are not of equal length. 
	 */
	public clFlatComboBox(int[] items, JLabel[] tooltips) throws IllegalArgumentException
	{
		super(makeInteger(items), tooltips);
		updateUI();
	}
		
	/**Creates a FlatComboBox whose items are drawn from the provided model.
	 * The items should be of type E and should match the index of the provided tooltips.
	 */
	public clFlatComboBox(clComboBoxModel aModel)
	{
		super(aModel);
		updateUI();
	}
	public String getUIClassID() 
	{
		return uiClassID;
	}
	
	public void updateUI() 
	{
		// Drop the current list cell renderer.
		setRenderer(null);
		// Registering again on every update keeps the mapping in effect after defaults change,
		// e.g. on a look-and-feel switch.
		UIManager.put(uiClassID,"Weldedex.Zweegui.FlatComboUI");
		// The cast fails with ClassCastException if the registered UI is not a FlatComboUI.
		setUI((FlatComboUI) UIManager.getUI(this));
	}
}
