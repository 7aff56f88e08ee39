/*
 * Combo box kept in two-way step with a slider spinner: picking an item sets the spinner's value,
 * and a spinner change selects the matching item. The shared refresh flag stops each update from
 * echoing back through the other listener.
 */
package Weldedex.Common.GUI;

import Weldedex.Zweegui.clComboBox;
import Weldedex.Zweegui.clComboBoxModel;
import Weldedex.Zweegui.clSlidedSpinner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class NoteComboBox extends clComboBox implements ChangeListener
{
    private clSlidedSpinner spinner;
    private boolean refresh = true;

    public NoteComboBox (clSlidedSpinner spinner, Object[] items, JLabel[] labels)
    {
        super(new clComboBoxModel(items, labels), 2);
        this.spinner = spinner;
        setSelectedItem(spinner.getValue());
        setToolTipText(spinner.getToolTipText());
        spinner.addChangeListener(this);
        addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent actionEvent)
            {
                // The flag is cleared while the value is pushed to the spinner, so the spinner's
                // change event returns early in stateChanged instead of reselecting the item.
                if (!refresh) return;
                refresh = false;
                NoteComboBox.this.spinner.setValue(NoteComboBox.this.getSelectedItem());
                refresh = true;
            }
        });
    }

    public void stateChanged (ChangeEvent e)
    {
        if (!refresh) return;
        refresh = false;
        // The source is the spinner registered in the constructor.
        clSlidedSpinner spinner = (clSlidedSpinner) e.getSource();
        setSelectedItem(spinner.getValue());
        refresh = true;
    }
}
