package Weldedex.Common.GUI.MessageDisplayer;

import Weldedex.Common.Compute.itMessage;
import Weldedex.Common.GUI.clComboMessage;

import javax.swing.JComponent;

public abstract class clAbstractMessageDisplayer {
    /**
     * Ignores both arguments and keeps no reference to the combo or the message, so a subclass
     * must store whatever it needs itself.
     */
    public clAbstractMessageDisplayer(clComboMessage combo,itMessage message ) {
        
    };
    /**
     * Has no effect in this class; a subclass must override it for a new message to be shown.
     */
    public void setMessage(itMessage newMessage) {
    }
    
    // Abstract methods
    
    /**
     * Get the component used to display the label for message
     * @return JComponent
     */
    public abstract JComponent getLabelComponent(); 
    
    /**
     * Get the component used to display the message
     * @return JComponent
     */
    public abstract JComponent getDisplayerComponent(); 
    
    /**
     * Get the component used to edit the message inline
     * @return JComponent
     */
    public abstract JComponent getEditorComponent(); 
    
    /**
     * Show the external editor component
     * @param newMessage True to edit a new message, False to edit the current one
     */
    public abstract void ShowExternalEditor(boolean newMessage);

}
