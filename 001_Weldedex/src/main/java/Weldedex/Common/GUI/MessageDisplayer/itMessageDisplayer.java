package Weldedex.Common.GUI.MessageDisplayer;

import Weldedex.Common.GUI.clComboMessage;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Contract the external editor relies on: it reads getMessage and getLabelComponent, and the label
 * must be non-null because the editor copies its look.
 */
public interface itMessageDisplayer<T> {
    
    /**
     * Set the new message to edit
     * @param message (T) The new message
     */
    public void setMessage(T message);
    
    /**
     * Get the current message edited
     * @return Return the current message (null if there is none)
     */
    public T getMessage();

    /**
     * Indicate if the messageDisplayer can edit the provided message.
     * @param message (T) to admit
     * @return (boolean) True if the editor can edit this message definition, else it cannot
     */
    public boolean canEdit(T message);

    /**
     * Indicate if the messageDisplayer can editInPlace the provided message.
     * @param message (T) to admit
     * @return (boolean) True if the editor can editInPlace this message definition, else it cannot
     */
    public boolean canEditInPlace(T message);

    /**
     * Indicate if the messageDisplayer can edit the provided message in its external editor.
     * @param message (T) to admit
     * @return (boolean) True if the editor can edit this message definition in its external editor, else it cannot
     */
    public boolean canEditExternalPlace(T message);

    /**
     * Indicate if the messageDisplayer can get a new message definition in the current state
     * @return (boolean) True if it can, else not
     */
    public boolean canCreate();

    /**
     * Indicate if the messageDisplayer can create a new message definition by editing its editing component
     * @return (boolean) True if it can, else not
     */
    public boolean canCreateInPlace();

    /**
     * Indicate if the messageDisplayer can create a new message definition by provided a new message in a new window
     * @return (boolean) True if it can, else not
     */
    public boolean canCreateExternalPlace();

    /**
     * Get the component used to display the label for message
     * @return JLabel
     */
    public JLabel getLabelComponent(); 

    /**
     * Get the component used to display the message
     * @return JComponent
     */
    public JComponent getPresentationComponent(); 

    /**
     * Get the component used to edit the message inline
     * @return JComponent
     */
    public JComponent getEditorComponent(); 

    /**
     * Show the external editor component
     * @param newMessage True to edit a new message, False to edit the current one
     */
    public void ShowExternalEditor(boolean newMessage);

    /**
     * Enable or disable the displayer
     * @param b True to enable, False to disable
     */
    public void setEnabled(boolean b);
    
    /**
     * Returns the raw type, so callers lose T and need unchecked casts.
     */
    public clComboMessage getCombo();
}
