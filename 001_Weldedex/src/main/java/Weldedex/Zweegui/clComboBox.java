/*
 * A JComboBox backed by clComboBoxModel, in which each item has its own JLabel giving the text,
 * icon and tooltip shown for it. The constructors box int or float arrays as Integer or Float
 * objects, and build labels from the values' string forms when none are given. Each constructor
 * ends in one of the model constructors, which store the model in dataModel and install
 * clComboBoxRenderer. setModel refuses other model types, so dataModel always holds a
 * clComboBoxModel. The renderer paints each value by looking it up in dataModel.labels.
 */
package Weldedex.Zweegui;

import java.awt.Component;

import javax.swing.ComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

public 	class	clComboBox		extends	JComboBox {
	/**
	 * Kept alongside JComboBox's own model; renderers read labels from it, so it must be the model
	 * most recently installed.
	 */
	protected clComboBoxModel dataModel;
    /**
     * Each label is the item's toString and every icon is null; a null item makes makeLabels throw
     * NullPointerException.
     */
    public clComboBox(Object[] items) throws IllegalArgumentException
			{ this(items, makeLabels(items), new ImageIcon[items.length]); }
    /**
     * Each label is Integer.toString of its value, so {1, 20} shows 1 and 20.
     */
    public clComboBox(int[] items) throws IllegalArgumentException
			{ this(makeInteger(items), makeJLabels(items)); }
    public clComboBox(float[] items) throws IllegalArgumentException
			{ this(makeFloat(items), makeJLabels(items)); }
    public clComboBox(Object[] items, JLabel[] labels) throws IllegalArgumentException
    		{ this (new clComboBoxModel(items, labels)); }
    public clComboBox(int[] items, JLabel[] labels) throws IllegalArgumentException
			{ this(makeInteger(items), labels); }
    public clComboBox(float[] items, JLabel[] labels) throws IllegalArgumentException
			{ this(makeFloat(items), labels); }
    /**
     * A null-filled ImageIcon array of the same length lets the model's three-way length check
     * pass.
     */
    public clComboBox(Object[] items, String[] labels) throws IllegalArgumentException
			{ this(items, labels, new ImageIcon[items.length]); }
    public clComboBox(float[] items, String[] labels) throws IllegalArgumentException
			{ this(makeFloat(items), labels, new ImageIcon[items.length]); }
    public clComboBox(int[] items, String[] labels) throws IllegalArgumentException
			{ this(makeInteger(items), labels, new ImageIcon[items.length]); }
    public clComboBox(float[] items, String[] labels, ImageIcon[] icons) throws IllegalArgumentException
			{ this (makeFloat(items), labels, icons); } 
    public clComboBox(int[] items, String[] labels, ImageIcon[] icons) throws IllegalArgumentException
			{ this (makeInteger(items), labels, icons); } 
    public clComboBox(Object[] items, String[] labels, ImageIcon[] icons) throws IllegalArgumentException
			{ this(new clComboBoxModel(items, labels, icons)); }
	/**
	 * Starts with no items; a populated clComboBoxModel can be installed later through setModel.
	 */
	public clComboBox()
			{ this (new clComboBoxModel.EmptyComboBoxModel()); }
	public clComboBox(final clComboBoxModel model)
			{ 
				super(model);
                                dataModel = model;
				clComboBoxRenderer renderer = new clComboBoxRenderer();
				setRenderer (renderer);
			}
        /**
         * The renderer replaces any alignment other than LEFT, CENTER or RIGHT with CENTER.
         */
        public clComboBox(final clComboBoxModel model, final int alignement)
			{ 
				super(model);
                                dataModel = model;
				clComboBoxRenderer renderer = new clComboBoxRenderer(alignement);
				setRenderer (renderer);
			}
        @Override
	public void setModel (ComboBoxModel model)
			throws ClassCastException, IllegalArgumentException
			{
				// JComboBox's constructor also calls this override, so a wrong model fails even
				// during construction; a null model throws NullPointerException from getClass.
				if (model instanceof clComboBoxModel) {
					super.setModel (model);
                                        dataModel = (clComboBoxModel)model;
                                } else 
					throw new ClassCastException("Invalid model (found " + model.getClass ().toString () + " instead of clComboBoxModel)");
			}
	
	/**
	 * Boxes the int so it equals Integer items made by makeInteger; a Float item with the same
	 * numeric value is not selected.
	 */
	public void setSelectedItem (int item)
			{ super.setSelectedItem (new Integer (item)); }
	
	/* local */
	static final String[] makeLabels (Object[] items)
			{
				String[] labels = new String[items.length];
				
				for (int i = 0 ; i < items.length ; i++)
					labels[i] = items[i].toString ();

				return labels;
			}
	static final JLabel[] makeJLabels (float[] items)
			{
				JLabel[] labels = new JLabel[items.length];
				
				for ( int i = 0 ; i < items.length ; i++)
					labels[i] = new JLabel(Float.toString(items[i]));
				
				return labels;
			}
    	static final JLabel[] makeJLabels (int[] items)
			{
				JLabel[] labels = new JLabel[items.length];
				
				for ( int i = 0 ; i < items.length ; i++)
					labels[i] = new JLabel(Integer.toString(items[i]));
				
				return labels;
			}
	/**
	 * Float keys compare with Float.equals, so 0.0f and -0.0f are different items, while NaN
	 * matches NaN.
	 */
	static final Float[] makeFloat (float[] items)
			{
				Float[] Is = new Float [items.length];
				
				for (int i = 0 ; i < items.length ; i++)
					Is[i] = new Float (items [i]);
					
				return Is;
        }
    	static final Integer[] makeInteger (int[] items)
			{
				Integer[] Is = new Integer [items.length];
				
				for (int i = 0 ; i < items.length ; i++)
					Is[i] = new Integer (items [i]);
					
				return Is;
        }
	
	/**
	 * Inner class, so it reads the enclosing box's current dataModel on every call.
	 */
	class	clComboBoxRenderer		extends	JLabel	implements	ListCellRenderer {
		public clComboBoxRenderer()
			{ this (SwingConstants.CENTER); }
		public clComboBoxRenderer(int alignement)
			{
				// Any value other than LEFT, CENTER or RIGHT is replaced with CENTER before it is
				// applied.
				switch (alignement) {
					case SwingConstants.LEFT:
					case SwingConstants.CENTER:
					case SwingConstants.RIGHT:
						break;
					default:
						alignement = SwingConstants.CENTER;
						break;
				}
				// Opaque, so the per-cell background colours set below are actually painted.
				setOpaque(true);
				setHorizontalAlignment (alignement);
				setVerticalAlignment (SwingConstants.CENTER);
			}

		public Component getListCellRendererComponent (JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// A value with no label renders as ???, and the icon and tooltip from the previously
			// rendered cell are left in place.
			JLabel jlabel = dataModel.labels.get(value);
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			if (jlabel != null) {
				setIcon(jlabel.getIcon());
				setText(jlabel.getText());
				setToolTipText(jlabel.getToolTipText());
			} else {
				setText("???");
			}
			return this;
		}
	}


}
