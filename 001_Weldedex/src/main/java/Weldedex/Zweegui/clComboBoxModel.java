/*
 * Extends DefaultComboBoxModel so that each item carries a JLabel. items and jlabels keep the two
 * sequences in order, and labels maps each item to its JLabel for renderers to look up. The array
 * constructors hand items to the superclass first, then check lengths with Validate. The String
 * form builds centred JLabels from the texts and icons. Duplicate items share one map entry, which
 * holds the last label given.
 */
package Weldedex.Zweegui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class clComboBoxModel extends DefaultComboBoxModel {
	final List<?> items;
	final List<JLabel> jlabels;
	final Map<Object, JLabel> labels = new LinkedHashMap<Object, JLabel>();
	
	public clComboBoxModel(Object[] items, JLabel[] labels) throws IllegalArgumentException {
            super(items);
            // labels is passed as both labels and icons, so only items against labels is really
            // checked.
            Validate(items, labels, labels);
            // Arrays.asList is backed by the caller's array, so later writes to that array show up
            // in items.
            this.items = Arrays.asList(items);
            this.jlabels = Arrays.asList(labels);
            int s = items.length;
            for(int i = 0; i < s; i++) {
                this.labels.put(items[i], labels[i]);
            }
        }
	public clComboBoxModel(final Vector<Object> items, final Vector<JLabel> labels) throws IllegalArgumentException {
		super (items);
		
		// Only the two sizes are compared; a null Vector throws NullPointerException.
		if (items.size () != labels.size ())
			throw new IllegalArgumentException ("It should have the same number of items and labels");
			
		this.items = items;
		this.jlabels = labels;
		int s = items.size();
		for (int i = 0 ; i < s ; i++) this.labels.put (items.get (i), labels.get(i));
	}
	public clComboBoxModel(Object[] items, String[] labels, ImageIcon[] icons) throws IllegalArgumentException {
            super(items);
            Validate(items, labels, icons);

            this.items = Arrays.asList (items);
            jlabels = new ArrayList<JLabel>(items.length);
            for(int i = 0; i < items.length; i++) {
                    // A null icon gives a label with text only.
                    JLabel lab = new JLabel(labels[i], icons[i], JLabel.CENTER);
                    jlabels.add(i, lab);
                    this.labels.put(items[i], lab);
            }
	}
	public clComboBoxModel(Object[] items, String[] labels) throws IllegalArgumentException
			{ this (items, labels, new ImageIcon[items.length]); }
	
	/* local */
	static void Validate(Object[] items, Object[] labels, Object[] icons) throws IllegalArgumentException {
            // For example, 3 items, 3 labels and 2 icons throw.
            if ((items.length != labels.length) || (items.length != icons.length))
                throw new IllegalArgumentException ("There sould be the same number of items and labels and icons");
	}
	/**
	 * Model with no items and no labels, used by clComboBox's no-argument constructor.
	 */
	public static class EmptyComboBoxModel extends clComboBoxModel {
		public EmptyComboBoxModel ()
			{ super (new Vector <Object> (0), new Vector <JLabel> (0));	}
	}

}
