package Weldedex.Common.GUI.MessageDisplayer;

import Weldedex.Common.Compute.GenericException;
import Weldedex.Common.Misc.ATVSTECentral;
import Weldedex.Zweegui.clDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

/**
 * Represents the abstract way to edit a message
 */
abstract class clAbstractMessageExternalEditor<T> extends clDialog implements KeyListener  {
    
    /**
     * The message being edited; null means a new message is being created. It is also the old
     * value sent with a "change" event.
     */
    protected T message = null;
    /**
     * The editor keeps its own listener list instead of the one Component provides, so listeners
     * only hear events fired through the overrides below.
     */
    private PropertyChangeSupport propertyChange;
    protected itMessageDisplayer<T> parentDisplayer;
    /**
     * Padding in pixels applied to all four sides of the message pane.
     */
    protected static int BORDER = 5;
    private JPanel panDialog = new JPanel();
    /**
     * A MessagePanel, so every child added to it reports focus changes to focusHandler. Children
     * must be added only after the constructor has created focusHandler.
     */
    private JPanel panMessagePane = new MessagePanel();
    private JLabel label = new JLabel();
    protected FocusHandler focusHandler;
    
    // == CONSTRUCTION
    // =======================================
    
    /**
     * Constructor of an editor without a title
     * @param parentDisplayer itMessageDisplayer
     * @throws IllegalArgumentException
     */
    clAbstractMessageExternalEditor(itMessageDisplayer<T> parentDisplayer) throws IllegalArgumentException {
        this(parentDisplayer,"");
    }
    
    /**
     * Constructor of an editor with a title
     * @param parentDisplayer itMessageDisplayer
     * @param title String
     * @throws IllegalArgumentException
     */
    clAbstractMessageExternalEditor(itMessageDisplayer<T> parentDisplayer, String title) throws IllegalArgumentException {
        // The dialog is owned by the application's main frame.
        super(ATVSTECentral.Application().getGUI().getContainingFrame(), title); // Call its dad with the main frame and the title
        // This must be set before createMessagePane, because buildLabel reads the parent's label
        // component.
        this.parentDisplayer = parentDisplayer;
        message = null;
        focusHandler = new FocusHandler(); // Create the focus gained handler
        this.addFocusListener(focusHandler);
        propertyChange = new PropertyChangeSupport(this);
        createMessagePane();
        // One adapter receives both the press and the drag events so they share the press point.
        // Dragging is needed because the undecorated dialog has no title bar.
        DragAdapter adapter = new DragAdapter();
        this.addMouseListener(adapter);
        this.addMouseMotionListener(adapter);
    }
    
    private void createMessagePane() {
            // Must happen before the dialog becomes displayable; Swing refuses to change
            // decoration after that.
            this.setUndecorated(true);
            this.setResizable(false);
            this.getContentPane().add(panDialog);
            this.setFocusable(false);
            this.setFocusTraversalPolicy(null);
            this.addKeyListener(this);
            panDialog.setLayout(new BorderLayout(2,0));
            panDialog.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            // buildLabel replaces the label field, so it has to run before the label is added to
            // the panel.
            buildLabel();
            panDialog.add(label, BorderLayout.WEST);
            panDialog.add(panMessagePane, BorderLayout.CENTER);
            panMessagePane.setBorder(BorderFactory.createEmptyBorder(BORDER,BORDER,BORDER,BORDER));
    }
    
    private void buildLabel() {
        // The parent displayer must return a non-null label here.
        JLabel parentLabel = parentDisplayer.getLabelComponent();
        label = new JLabel();
        label.setText(parentLabel.getText());
        label.setIcon(parentLabel.getIcon());
        label.setBackground(parentLabel.getBackground());
        label.setForeground(parentLabel.getForeground());
        label.setBorder(parentLabel.getBorder());
        label.setOpaque(true);
        // Copies the parent label's look but forces a 15 px width and keeps the natural height.
        label.setPreferredSize(new Dimension(15,label.getPreferredSize().height));
    }
    
    protected JPanel getMessagePane() {
        return panMessagePane;
    }
    
    /**
     * Paint the dialog content
     * @param g Graphics
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // The bounds come from the parent displayer's label, not from the 15 px local copy.
        Rectangle recLabel = this.getRectangleForLabel();
        // A zero width means no label to separate, so no line is drawn.
        if (recLabel.width > 0) {
            g.setColor(Color.lightGray);
            // Vertical separator 2 px left of the label's right edge. For example, x=2 and
            // width=40 give a line at x=40 spanning the inner height.
            g.drawLine(recLabel.x+recLabel.width-2, recLabel.y, recLabel.x+recLabel.width-2, recLabel.y+recLabel.height-1);
        }
    }
    
    private Rectangle getRectangleForLabel() {
        JLabel label = parentDisplayer.getLabelComponent();
        // Inner height is the panel height minus the top and bottom insets, e.g. 30 - (2 + 2) =
        // 26.
        int height = this.panDialog.getHeight();
        Insets insets = this.panDialog.getInsets();
        height -= insets.top + insets.bottom;
        int width = 0;
        if (label != null) {
            if (label instanceof JLabel) {
                // A label with neither text nor icon gets width 0, which suppresses the separator.
                if (label.getText() != null || label.getIcon() != null) {
                    width = label.getWidth();
                }
            } else {
                width = label.getWidth();
            }
        }
        return new Rectangle(insets.left, insets.top, width, height);
    }
    
    /**
     * The ESCAPE is pressed
     * @param e KeyEvent
     */
    @Override
    protected void EscapePressed(KeyEvent e) {
        CancelEdit();
    }

    /**
     * Return ended edition in this editor
     * @param e KeyEvent
     */
    @Override
    protected void EnterPressed(KeyEvent e) {
        T newMessage = null;
        try {
            // On failure the error is logged and shown in a warning box. The editor stays open and
            // no event is fired.
            newMessage = ValidateMessageDefinition();
        } catch (Exception ex) {
            ATVSTECentral.logger().log1.println(GenericException.FormatMessage("Could not create message",ex)); 
            // Display the error box
            JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this),
                    ex.getMessage(),
                    ATVSTECentral.ApplicationName(),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Reached only when validation succeeded.
        TerminateEdit(newMessage);
        
    }

    /**
     * Show the popup to edit the currently set message
     * @throws IllegalArgumentException
     */
    public void showPopupForCurrentMessage() {
        // A current message of null is edited the same way as a new message.
        showPopupForMessage(parentDisplayer.getMessage());
    }

    /**
     * Show the popup to edit a new message
     * @throws IllegalArgumentException
     */
    public void showPopupForNewMessage() {
        showPopupForMessage(null);
    }

    /**
     * Show the popup for a new or existing message
     * @param messageToDisplay
     * @throws IllegalArgumentException
     */
    protected void showPopupForMessage(T messageToDisplay) {
        // The editor must be hidden. Swapping the message while it is shown is refused.
        if (this.isVisible()) throw new IllegalArgumentException("Cannot reset the displayed message while the box is showing");
        // The message is set before the dialog is shown so that code run on showing sees it.
        message = messageToDisplay;
        this.setVisible(true);
    }
    
    /**
     * Function to call to refresh its data before edition captured from parent displayer
     */
    public abstract void refresh();
    
    /**
     * Check the new message definition
     * @return (T) The validated new message definition
     * @throws Exception
     */
    protected abstract T ValidateMessageDefinition() throws Exception;
    
    /**
     * Terminate the edition with the given valide newMessage
     * @param newMessage The validated new message
     */
    private void TerminateEdit(T newMessage) {
        // PropertyChangeSupport skips the event when the old and new values are equal and both
        // non-null. Re-validating an unchanged message therefore notifies no one.
        this.firePropertyChange("change",message,newMessage);
        this.setVisible(false);
    }
    
    protected void CancelEdit() {
        // When message is null both values are null, which PropertyChangeSupport still fires.
        this.firePropertyChange("cancel",null,message); // an old value equal to the new one would not be fired
        this.setVisible(false);
    }
    
    
    /**
     * Adds a PropertyChangeListener to the listener list. The listener is registered for all properties.
     * @param listener The PropertyChangeListener to be added
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChange.addPropertyChangeListener(listener);
    }

    /**
     * Adds a PropertyChangeListener for a specific property. 
     * @param propertyName The name of the property to listen on
     * @param listener The PropertyChangeListener to be added.
     */
    @Override
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChange.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Removes a PropertyChangeListener from the listener list. 
     * @param listener The PropertyChangeListener to be removed
     */
    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChange.removePropertyChangeListener(listener);
    }

    /**
     * Removes a PropertyChangeListener for a specific proterty.
     * @param propertyName The name of the property that was listened on
     * @param listener The PropertyChangeListener to be removed
     */
    @Override
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChange.removePropertyChangeListener(propertyName, listener);
    }


    /**
     * Returns an array of all the listeners registered on this editor.
     * @return All of the PropertyChangeListeners associated with the current component or an empty array if none have been added
     */
    @Override
    public PropertyChangeListener[] getPropertyChangeListeners() {
        return propertyChange.getPropertyChangeListeners();
    }

    /**
     * Returns an array of all the listeners which have been associated with the named property.
     * @param propertyName The name of the property being listened to
     * @return all of the PropertyChangeListeners associated with the named property, or an empty array if none
     */
    @Override
    public PropertyChangeListener[] getPropertyChangeListeners(String propertyName) {
        return propertyChange.getPropertyChangeListeners(propertyName);
    }

    /**
     * Report a bound property update to any registered listeners.
     * @param propertyName The programmatic name of the property that was changed
     * @param oldValue The old value of the property
     * @param newValue The new value of the property
     */
    @Override
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // The superclass constructor can fire property changes before this class's constructor has
        // assigned the field, so the support object is created lazily here.
        if (propertyChange == null) {
            propertyChange = new PropertyChangeSupport(this);
        }
        propertyChange.firePropertyChange(propertyName, oldValue, newValue);
    }


    /**
     * Report a bound property update to any registered listeners.
     * @param evt The event to be fired
     */
    protected void firePropertyChange(PropertyChangeEvent evt) {
        if (propertyChange == null) {
            propertyChange = new PropertyChangeSupport(this);
        }
        propertyChange.firePropertyChange(evt);
    }
    
    /**
     * The MessagePanel that captures the focus lost
     */
    protected class MessagePanel extends JPanel {
        public MessagePanel() {
        }

        /**
         * Every add overload registers focusHandler and every remove overload unregisters it, so
         * every child of the pane is tracked.
         */
        @Override
        public Component add(Component comp) {
            comp.addFocusListener(focusHandler);
            return super.add(comp);
        }

        @Override
        public void add(Component comp, Object constraints) {
            comp.addFocusListener(focusHandler);
            super.add(comp, constraints);
        }

        @Override
        public void add(Component comp, Object constraints, int index) {
            comp.addFocusListener(focusHandler);
            super.add(comp, constraints, index);
        }

        @Override
        public Component add(Component comp, int index) {
            comp.addFocusListener(focusHandler);
            return super.add(comp, index);
        }

        @Override
        public Component add(String name, Component comp) {
            comp.addFocusListener(focusHandler);
            return super.add(name, comp);
        }

        @Override
        public void remove(Component comp) {
            comp.removeFocusListener(focusHandler);
            super.remove(comp);
        }

        @Override
        public void remove(int index) {
            // The child is fetched before removal so its listener can be detached.
            Component comp = this.getComponent(index);
            comp.removeFocusListener(focusHandler);
            super.remove(index);
        }
    }
    
    /**
     * The class that will handle focusLost events to close the edition when it loses its focus
     */
    protected class FocusHandler implements FocusListener {
        /**
         * Focus is gained on the edition dialog box
         * @param e FocusEvent
         */
        public void focusGained(FocusEvent e) {
        }

        /**
         * Focus has been lost on the edition dialog box
         * @param e FocusEvent
         */
        public void focusLost(FocusEvent e) {
            // The opposite component is null when focus leaves to another application or to
            // nothing.
            Component opposite = e.getOppositeComponent();
            Window wopposite = opposite != null ? SwingUtilities.getWindowAncestor(opposite): null;
            // Focus moving between components inside this dialog is ignored.
            if (!clAbstractMessageExternalEditor.this.equals(wopposite)) {
                if (! clAbstractMessageExternalEditor.this.requestFocusInWindow()) { // Try to refocus on the window
                    // The edit is cancelled only when the dialog cannot win the focus back.
                    CancelEdit(); // If impossible, cancel the edition
                }
            }
        }
    }
    
    private class DragAdapter extends MouseAdapter implements MouseMotionListener {
        
        /**
         * Null until a button is pressed, and reset on release.
         */
        private Point origMouse = null;

        @Override
        public void mouseDragged(MouseEvent e) {
            Point currMouse = e.getPoint();
            // New position = current position + (pointer - press point). For example, dialog at
            // (100,50), pressed at (10,10), dragged to (25,12) moves it to (115,52).
            clAbstractMessageExternalEditor.this.setLocation(currMouse.x+clAbstractMessageExternalEditor.this.getX()-origMouse.x,currMouse.y+clAbstractMessageExternalEditor.this.getY()-origMouse.y);
        }

        @Override
        public void mouseMoved(MouseEvent e) {
        }
        
        @Override
        public void mousePressed(MouseEvent e) {
            origMouse = e.getPoint();
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            origMouse = null;
        }
        
        
    }
}
