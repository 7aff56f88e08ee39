/*
 * Combo box kept in step with a JSpinner: a selection reaches the spinner through the inner
 * adapter, which calls lstNote_actionPerformed, and a spinner change reselects the matching item.
 * The refresh flag blocks the echo from each side.
 */
package Weldedex.Common.GUI;

import Weldedex.Zweegui.clComboBox;
import Weldedex.Zweegui.clComboBoxModel;
import Weldedex.Zweegui.clSlidedSpinner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class NoteEditor extends clComboBox implements ChangeListener
{
    private JSpinner spinner;
    private boolean refresh = true;

    public NoteEditor (JSpinner spinner, Object[] items, JLabel[] labels)
    {
        super(new clComboBoxModel(items, labels), 2);
        this.spinner = spinner;
        setSelectedItem(spinner.getValue());
        setToolTipText(spinner.getToolTipText());
        spinner.addChangeListener(this);
        addActionListener(new clParamPanelNote_lstNote_actionAdapter(this));
    }

    public void lstNote_actionPerformed (ActionEvent e)
    {
        if (!refresh) return;
        // While this flag is false, the change event raised by setValue returns early in
        // stateChanged.
        refresh = false;
        spinner.setValue(getSelectedItem());
        refresh = true;
    }

    public void stateChanged (ChangeEvent e)
    {
        if (!refresh) return;
        refresh = false;
        // Requires the constructor's spinner to be a clSlidedSpinner; any other JSpinner makes
        // this cast throw ClassCastException.
        clSlidedSpinner spinner = (clSlidedSpinner) e.getSource();
        setSelectedItem(spinner.getValue());
        refresh = true;
    }

    /**
     * Forwards action events to the given editor's lstNote_actionPerformed.
     */
    class clParamPanelNote_lstNote_actionAdapter implements ActionListener
    {
        private NoteEditor adaptee;

        clParamPanelNote_lstNote_actionAdapter (NoteEditor adaptee)
        {
            this.adaptee = adaptee;
        }

        public void actionPerformed (ActionEvent e)
        {
            adaptee.lstNote_actionPerformed(e);
        }
    }
}
