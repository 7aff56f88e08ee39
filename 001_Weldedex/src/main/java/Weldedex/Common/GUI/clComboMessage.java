package Weldedex.Common.GUI;

import Weldedex.Common.Compute.GenericException;
import Weldedex.Common.Compute.clBeatMsg;
import Weldedex.Common.Compute.clModuleAbstract;
import Weldedex.Common.Compute.clTimeMsg;
import Weldedex.Common.Compute.clVSTMsg;
import Weldedex.Common.GUI.MessageDisplayer.DisplayerBeat;
import Weldedex.Common.GUI.MessageDisplayer.DisplayerModule;
import Weldedex.Common.GUI.MessageDisplayer.DisplayerTime;
import Weldedex.Common.GUI.MessageDisplayer.DisplayerVST;
import Weldedex.Common.GUI.MessageDisplayer.clComboMessagePopup;
import Weldedex.Common.GUI.MessageDisplayer.itMessageDisplayer;
import Weldedex.Common.Misc.ATVSTECentral;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Utility class. It struggles to behave as a combo box as much as possible,
 * thus, beeing focusable and having a dropdown button on the right. When the
 * pop up button is pushed, a menu is displayed listing the different values
 * that this combo could contain and allowing the user to easilly pick them.
 * <br>
 * When needed, this combo can display an indefinite length of Messages
 * (including indeterminate length like strings), tempo, time, modules, etc.
 *
 * @see itMessageDisplayer
 * @see clComboMessagePopup
 */
public class clComboMessage<T> extends JComponent implements LayoutManager,
        PropertyChangeListener, ActionListener {
    private T message = null;
    private MouseListener mouseSubCoListener;
    private FocusListener focusListener;
    private itMessageDisplayer<T> displayer;
    private JButton btnOpenExternalEditor = new BasicArrowButton(
            BasicArrowButton.EAST,
            UIManager.getColor("ComboBox.buttonBackground"),
            UIManager.getColor("ComboBox.buttonShadow"),
            UIManager.getColor("ComboBox.buttonDarkShadow"),
            UIManager.getColor("ComboBox.buttonHighlight"));
    private JButton btnOpenPopup = new BasicArrowButton(
            BasicArrowButton.SOUTH,
            UIManager.getColor("ComboBox.buttonBackground"),
            UIManager.getColor("ComboBox.buttonShadow"),
            UIManager.getColor("ComboBox.buttonDarkShadow"),
            UIManager.getColor("ComboBox.buttonHighlight"));
    private clComboMessagePopup<T> popup;
    //MessageDisplays contains associations of a message class (the binding class)
    //and the DisplayerGetter.
    protected Map<Class, DisplayerGetter<T>> MessageDisplays =
            new HashMap<Class, DisplayerGetter<T>>();
    private boolean mouseIsOnCombo;

    /**
     * Default popup constructor
     */
    protected clComboMessage() {
        this(null);
    }

    /**
     * Constructor.
     * @param popup The popup to bind to this combo. If <code>null</code>, a
     * default popup is created.
     */
    protected clComboMessage(clComboMessagePopup<T> popup)
            throws IllegalArgumentException {
        DisplayerGetter<T> getter;

        getter = new DisplayerGetter<T>(new DisplayerModule(this));
        MessageDisplays.put(clModuleAbstract.class, getter);

        getter = new DisplayerGetter<T>(new DisplayerBeat(this));
        MessageDisplays.put(clBeatMsg.class, getter);

        getter = new DisplayerGetter<T>(new DisplayerTime(this));
        MessageDisplays.put(clTimeMsg.class, getter);

        getter = new DisplayerGetter<T>(new DisplayerVST(this));
        MessageDisplays.put(clVSTMsg.class, getter);

        getter = new DisplayerGetter<T>(new DefaultNonEditableDisplayer<T>(this));
        // HashMap accepts a null key; this entry is the fallback displayer. getDisplayer skips it
        // while matching classes and reads it only when no registered class matches or creation
        // failed.
        MessageDisplays.put(null, getter);

        mouseIsOnCombo = false;

        // A supplied popup is bound back to this combo; a default popup is built already bound.
        if (popup == null) {
            this.popup = new clComboMessagePopup<T>(this);
        } else {
            this.popup = popup;
            this.popup.setComboMessage(this);
        }

        // Both listeners have to exist before jbInit, which attaches them to the combo, the popup
        // button and the first displayer.
        mouseSubCoListener = new MouseSubCoHandler();
        focusListener = new FocusHandler();
        jbInit();
    }

    protected void setPopup(clComboMessagePopup<T> popup) throws IllegalArgumentException {
        if (popup == null) {
            throw new IllegalArgumentException("A non null popup is required");
        } else {
            //unbind current popup
            this.popup.setComboMessage(null);
            this.popup = popup;
            this.popup.setComboMessage(this);
        }
    }

    /**
     * Gets the currently displayed message.<br><br>
     *
     * Note that <code>null</code> and empty message may have a very different
     * behavior from each other.
     *
     * @return The current message that is being edited/displayed/both.
     */
    public T getMessage() {
        return message;
    }

    /**
     * Sets the combo display to display the message to be able to modify it,
     * for example, if an instant message is needed. A <code>null</code>
     * message may mean that no message is bound to be added to the combo and
     * that the default displayer is shown instead.<br><br>
     * Empty strings may be interpreted differently, depending on the source
     * application. For example, a modification list may need set a modification to
     * empty-string to remove this modification from the list.
     * 
     * @param newMessage The instant message to display.
     */
    public void setMessage(T newMessage) {
        T oldMessage = message;
        message = newMessage;
        itMessageDisplayer<T> newEditor = getDisplayer(
                newMessage != null ? newMessage.getClass() : null,
                newMessage);
        displayDisplayer(newEditor, newMessage);
        // An event fires only on a real change by equals; null to null and equal messages fire
        // nothing, while the displayer is refreshed in every case.
        if (newMessage != null && !newMessage.equals(oldMessage) ||
                newMessage == null && oldMessage != null) {
            firePropertyChange("value", oldMessage, newMessage);
        }
    }

    /**
     * Removal of listed messages is not supported by this combo.
     * @param message the message to remove
     * @return Always <code>false</code>
     */
    public boolean removeListedMessage(T message) {
        return false;
    }

    /**
     * Prepares the combo box to create a message of the given messageClass.
     * Depending on the capacity of the editor of this class of message,
     * this method either shows an in-place input field or shows an external
     * editor.
     *
     * @param c The class of message to create
     * @throws IllegalArgumentException if the displayer cannot create this kind
     * of message or an editor could not be displayed
     */
    public void prepareForNewMessage(Class c) {
        itMessageDisplayer<T> newDisplayer = getDisplayer(c, null);

        // Callers get an exception, not a silent no-op, when the displayer for c cannot create
        // messages.
        if (!newDisplayer.canCreate()) {
            throw new IllegalArgumentException("Cannot prepare for "
                    + "a new because this displayer cannot create any message");
        }

        // In-place creation takes precedence over the external editor when a displayer supports
        // both.
        if (newDisplayer.canCreateInPlace()) {
            displayDisplayer(newDisplayer, null);
            displayInPlaceEditor();
        } else if (newDisplayer.canCreateExternalPlace()) {
            requestFocusInWindow();
            newDisplayer.ShowExternalEditor(true);
        } else { //should not occur.
            throw new IllegalArgumentException("This displayer cannot create such "
                    + "class nor in place neither in an external dialog box");
        }
    }

    /**
     * Tries to edit the message: if editing can be done in-place, an in-place
     * editor is shown, else, the popup is toggled.
     */
    private void editMessage() {
        // A message that cannot be edited in place opens or closes the popup instead.
        if (displayer.canEditInPlace(message)) {
            displayInPlaceEditor();
        } else {
            this.togglePopup();
        }
    }

    /**
     * Gives the combo a new chance to show the message by redrawing it and
     * searching againt the hashtable for any binding change. The combo doesn't
     * make any request to the common places to be updated
     */
    public void Refresh() {
        itMessageDisplayer<T> newEditor = getDisplayer(
                message != null ? message.getClass() : null,
                message);
        displayDisplayer(newEditor, message);
        // Refresh also asks for focus, so the combo is focused after Escape in the editor.
        requestFocus();
    }

    private void displayDisplayer(itMessageDisplayer<T> newDisplayer, T message) {
        // Displayers compare by equals, so re-showing the current one skips re-registering
        // listeners and re-adding components.
        if (newDisplayer != null && !newDisplayer.equals(displayer)) {
            newDisplayer.getPresentationComponent().addMouseListener(mouseSubCoListener);
            newDisplayer.getPresentationComponent().addFocusListener(focusListener);
            add(newDisplayer.getPresentationComponent());

            // When editor and presentation are one component, it is registered and added only
            // once; removal below follows the same rule.
            if (!newDisplayer.getEditorComponent().equals(newDisplayer.getPresentationComponent())) {
                newDisplayer.getEditorComponent().addMouseListener(mouseSubCoListener);
                newDisplayer.getEditorComponent().addFocusListener(focusListener);
                add(newDisplayer.getEditorComponent());
            }

            if (newDisplayer.getLabelComponent() != null) {
                add(newDisplayer.getLabelComponent());
            }

            if (displayer != null) {
                displayer.getPresentationComponent().removeMouseListener(mouseSubCoListener);
                displayer.getPresentationComponent().removeFocusListener(focusListener);
                remove(displayer.getPresentationComponent());

                if (!displayer.getEditorComponent().equals(displayer.getPresentationComponent())) {
                    displayer.getEditorComponent().removeMouseListener(mouseSubCoListener);
                    displayer.getEditorComponent().removeFocusListener(focusListener);
                    remove(displayer.getEditorComponent());
                }

                if (displayer.getLabelComponent() != null) {
                    remove(displayer.getLabelComponent());
                }
            }
            displayer = newDisplayer;
        }
        //make the displayer visible
        displayer.getEditorComponent().setVisible(false);
        displayer.getPresentationComponent().setVisible(true);
        if (this.hasFocus()) {
            displayer.getPresentationComponent().setForeground(UIManager.getColor("Tree.selectionForeground"));
        }

        //enable the displayer if enabled
        displayer.setEnabled(this.isEnabled());
        // Both operands are always evaluated, since & does not short-circuit.
        btnOpenExternalEditor.setEnabled(
                this.isEnabled() & displayer.canEditExternalPlace(message));
        revalidate();
        repaint();
    }

    /**
     * Return the displayer associated with the specified class, if a binded
     * class has been found. Else, the instance of the
     * <code>DefaultNonEditableDisplayer</code> default class is used.
     * @param messageClass The class of message
     * @param message The message that is being displayed by the new displayer
     * (may be null )
     * @return The binded displayers or a system displayer.
     */
    private itMessageDisplayer<T> getDisplayer(Class messageClass, T message) {
        DisplayerGetter<T> o = null;

        if (messageClass != null) {
            // The first key assignable from the message class wins. HashMap iteration order is
            // unspecified, so when a message class matches several registered supertypes, which
            // displayer is picked is not fixed by this code.
            for (Class<?> c : MessageDisplays.keySet()) {
                if (c == null) {
                    //we only update defaultMessageDisplayer
                    continue;
                }
                if (c.isAssignableFrom(messageClass)) {
                    o = MessageDisplays.get(c);
                    // One displayer instance is shared by every message whose class maps to this
                    // key; it is re-pointed at the new message instead of being rebuilt.
                    if (o.getDp() != null) {
                        //the displayer has already been instanciated
                        //let it handle the message
                        o.getDp().setMessage(message);
                    } else {
                        //Create a displayer from this class
                        try {
                            o.setDp(createDisplayer(o.getDpc(), message));
                        } catch (Exception ex) {
                            ATVSTECentral.logger().log1.println(
                                    GenericException.FormatMessage(
                                    "Could not create a displayer for " +
                                    messageClass.toString(), ex));
                            // Clearing o sends a failed creation on to the default displayer below
                            // instead of returning null.
                            o = null;
                        }
                    }
                    break;
                }
            }
        }

        if (o == null || o.getDp() == null) {
            //did not found any binded class of message:
            //get the default displayer class and init if needed
            o = MessageDisplays.get(null);
            if (o == null || o.getDpc() == null) {
                //this should not happen
                ATVSTECentral.logger().log1.println(
                        "Could not find the default Dispalyer class");
                // Returning null makes displayDisplayer keep the current displayer and only
                // refresh its state.
                return null;
            }
            if (o.getDp() != null) {
                o.getDp().setMessage(message);
            } else {
                //create the default displayer
                try {
                    o.setDp(createDisplayer(o.getDpc(), message));
                } catch (Exception ex) {
                    // On failure the getter keeps a null displayer, so the method returns null and
                    // the next call retries creation.
                    ATVSTECentral.logger().log1.println(
                            "Could not create the default Dispalyer: "
                            + (ex.getMessage() != null ? ex.getMessage() : "Unknown cause"));
                }
            }
        }
        return o.getDp();
    }

    /**
     * Dummy class containing a class of displayer and a copy of this displayer.
     * The displayer can be null, it is created only when called the first time
     * by <code>getDisplayer()</code>
     * @see getDisplayer
     */
    protected static class DisplayerGetter<M> {

        private itMessageDisplayer<M> dp;
        private Class<? extends itMessageDisplayer<M>> dpc = null;

        /**
         * Create a new DisplayerGetter with the specified class displayerclass
         * and possibly an already existing instance
         * @param displayerclass The class of the displayer. Must not be null
         * @param displayer The already created displayer. Can be null.
         * @throws NullPointerException if <code>displayerclass</code> is <code>null</code>
         */
        public DisplayerGetter(Class<? extends itMessageDisplayer<M>> displayerclass) {
            this(displayerclass, null);
        }

        public DisplayerGetter(itMessageDisplayer<M> displayer) {
            // Only the class of the given instance is kept; that instance is dropped, and
            // getDisplayer later builds a fresh one through createDisplayer on first use.
            this((Class<? extends itMessageDisplayer<M>>) displayer.getClass());
        }

        public DisplayerGetter(Class<? extends itMessageDisplayer<M>> displayerclass,
                itMessageDisplayer<M> displayer) {
            if (displayerclass == null) {
                throw new NullPointerException();
            }
            dpc = displayerclass;
            dp = displayer;
        }

        public Class<? extends itMessageDisplayer<M>> getDpc() {
            return dpc;
        }

        public itMessageDisplayer<M> getDp() {
            return dp;
        }

        public void setDp(itMessageDisplayer<M> dp) {
            this.dp = dp;
        }
    }

    /**
     * Creates a new displayer of the specified class.
     * @param DisplayerClass the class of the displayer to create
     * @param message The edition needs of the specified class and subclass of
     * message could require that this parameter is not null.
     * @return The created instance of DisplayerClass.
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws InvocationTargetException
     * @throws ClassCastException
     * @throws NoSuchMethodException
     */
    private itMessageDisplayer<T> createDisplayer(
            Class<? extends itMessageDisplayer<T>> DisplayerClass, T message)
            throws InstantiationException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException,
            ClassCastException, NoSuchMethodException {
        itMessageDisplayer<T> d = null;
        Constructor<? extends itMessageDisplayer<T>> c = null;
        // The displayer class needs a public constructor whose single parameter is exactly
        // clComboMessage; getConstructor does not match subtypes or other signatures.
        c = (Constructor<? extends itMessageDisplayer<T>>) DisplayerClass.getConstructor(clComboMessage.class);
        d = c.newInstance(this);
        if (message != null) {
            d.setMessage(message);
        }
        return d;
    }

    /**
     * Adds the association messageClass -> displayerClass. The displayerClass
     * must provide a public constructor taking a <code>clComboMessage</code>.
     * @param messageClass the class of message to be displayed by
     * <code>displayerClass</code>
     * @param displayerClass the class that will be used to display and edit
     * messages of the type <code>messageClass</code>
     * @return <code>true</code> if the new associations have successfully been
     * added.
     * @throws NullPointerException if <code>displayerClass == null</code>
     */
    protected final boolean addMessageDisplayer(Class messageClass,
            Class<? extends itMessageDisplayer<T>> displayerClass)
            throws IllegalArgumentException {

        DisplayerGetter<T> getter =
                new DisplayerGetter<T>(displayerClass);
        // put replaces any earlier getter for this key, along with a displayer it had created; a
        // null messageClass replaces the default displayer.
        MessageDisplays.put(messageClass, getter);
        return true;
    }

    /**
     * Removes the classmessage association for the specified associatedClass.
     * It also destroy the instance of the message displayer that was associated
     * with <code>messageClass</code>.
     * @param messageClass The class whose binded displayer should be removed
     * @return <code>true</code> if it succeed to remove the association.
     */
    protected final boolean removeMessageDisplayer(Class messageClass) {
        // The dropped getter takes its displayer instance with it; a later message of this class
        // falls back to another match or to the default.
        return MessageDisplays.remove(messageClass) != null;
    }

    /**
     * Default displayer of this combo. It is itself a JLabel showing the
     * message label, with an additional small JLabel.<br>
     * <code>DefaultNonEditableDisplayer</code> is at first not bound to any message
     * class but objects deriving from it, should be.<br>
     * <code>DefaultNonEditableDisplayer</code> cannot create a message of any kind of
     * class, so <code>canCreate()</code> always retutns <code>false</code>
     * @see itMessageDisplayer
     */
    public static class DefaultNonEditableDisplayer<M> extends JLabel
            implements itMessageDisplayer<M> {

        @SuppressWarnings("unchecked")
        protected M message;
        protected boolean enabled;
        protected clComboMessage<M> combo;
        protected JLabel label = new JLabel();

        public DefaultNonEditableDisplayer(clComboMessage<M> combo, M message) {
            this.combo = combo;
            enabled = true;
            setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 2));

            label.setOpaque(true);
            label.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
            label.setText(null);
            // A fixed 15-pixel width keeps the label slot the same size whatever its text.
            label.setPreferredSize(new Dimension(15, label.getPreferredSize().height));
            float s = label.getFont().getSize();
            // The label font is one point smaller than the default label font.
            label.setFont(label.getFont().deriveFont(s - 1));
            setMessage(message);
        }

        public DefaultNonEditableDisplayer(clComboMessage<M> combo) {
            this(combo, null);
        }

        @SuppressWarnings("unchecked")
        public M getMessage() {
            return message;
        }

        @SuppressWarnings("unchecked")
        public void setMessage(M newMessage) {
            message = newMessage;
            String desc =
                    ATVSTECentral.Descriptor().getMessageLabel(newMessage);
            setText(desc);
            setToolTipText(desc);
        }

        public boolean canEdit(M message) {
            // A null message is never editable, whatever the create capabilities are.
            return message != null ? canCreate() : false;
        }

        public boolean canEditInPlace(M message) {
            return message != null ? canCreateInPlace() : false;
        }

        public boolean canEditExternalPlace(M message) {
            return message != null ? canCreateExternalPlace() : false;
        }

        public boolean canCreate() {
            return false;
        }

        /**
         * Both create modes follow canCreate, so a subclass that overrides canCreate alone enables
         * or disables both.
         */
        public boolean canCreateInPlace() {
            return canCreate();
        }

        public boolean canCreateExternalPlace() {
            return canCreate();
        }

        public JComponent getEditorComponent() {
            return this;
        }

        public JComponent getPresentationComponent() {
            return this;
        }

        public JLabel getLabelComponent() {
            return label;
        }

        @SuppressWarnings("unchecked")
        public void ShowExternalEditor(boolean newMessage) {
            //never called (canEditExternalPlace always returns false)
        }

        @Override
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        public clComboMessage getCombo() {
            return combo;
        }

    }


    /**
     * Displayer whose message is edited in place through a
     * <code>BasicDisplayerEditor</code>. Edits that are valid are pushed
     * back to the combo.
     * @see itMessageDisplayer
     */
    public static class DefaultInPlaceEditableDisplayer<M>
            extends DefaultNonEditableDisplayer<M>
            implements PropertyChangeListener {

        protected JFormattedTextField editor =
                new BasicDisplayerEditor<M>(this);
        protected boolean ready = false;
        protected boolean refreshing = false;

        public DefaultInPlaceEditableDisplayer(clComboMessage<M> combo) {
            this(combo, null, true);
        }

        public DefaultInPlaceEditableDisplayer(clComboMessage<M> combo, M message) {
            this(combo, message, true);
        }

        protected DefaultInPlaceEditableDisplayer(clComboMessage<M> combo, M message, boolean markItReady) {
            super(combo);
            editor.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
            setMessage(message);
            editor.addPropertyChangeListener("value", this);
            // ready is set last, after the initial message and listener are in place. Passing
            // false lets a subclass finish its own setup before edits are forwarded to the combo.
            ready = markItReady;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void setMessage(M message) {
            // Null passes, since a displayer may be cleared; a non-null message must be of a class
            // canCreate accepts.
            if (message != null && !this.canCreate(message.getClass())) {
                throw new IllegalArgumentException("This displayer (" +
                        getClass().toString() + ") can not display " +
                        message.getClass().toString() + " messages");
            }
            super.setMessage(message);
            // The superclass constructor calls this overridden setMessage before this class's
            // field initializers run, so editor is still null on that first call and only the
            // label text is set.
            if (editor != null) {
                // editor.setValue fires a "value" change; the refreshing flag makes propertyChange
                // ignore it, so a programmatic update is not pushed back into the combo as a user
                // edit.
                refreshing = true;
                editor.setValue(message);
                refreshing = false;
            }
        }

        @SuppressWarnings("unchecked")
        public boolean canCreate(Class messageClass) {
            //this default class can create any kind of message
            return true;
        }

        @SuppressWarnings("unchecked")
        public boolean canCreateExternalPlace(Class messageClass) {
            //this displayer cannot create in an external place
            return false;
        }

        @Override
        public boolean canCreate() {
            return true;
        }

        @Override
        public boolean canCreateExternalPlace() {
            return false;
        }

        @Override
        public JComponent getEditorComponent() {
            return editor;
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            editor.setEnabled(enabled);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void ShowExternalEditor(boolean newMessage) {
            //never called (canEditExternalPlace always returns false)
        }

        public void propertyChange(PropertyChangeEvent evt) {
            // Only changes made while ready and not refreshing reach the combo. combo.setMessage
            // calls back into setMessage here, which sets refreshing and so stops the loop.
            if ((ready && !refreshing) ||
                    !"value".equals(evt.getPropertyName())) {
                //a value set again unchanged, as when the editor hides, is no edit
                if (editor.isEditValid() && evt.getNewValue() != evt.getOldValue()) {
                    M newMessage = (M) editor.getValue();
                    combo.setMessage(newMessage);
                }
                return;
            }
        }
    }

    /**
     * A Simple, default editor which automatically restores the value of the
     * displayer
     */
    public static class BasicDisplayerEditor<M> extends JFormattedTextField {

        private InputVerifierHandler inputVerifier = new InputVerifierHandler();
        private itMessageDisplayer<M> parentDisplayer;

        public BasicDisplayerEditor(itMessageDisplayer<M> parentDisplayer) {
            super();
            this.parentDisplayer = parentDisplayer;

            setInputVerifier(inputVerifier);
            addKeyListener(new KeyHandler());
        }

        /**
         * Overridden to select all the text whenever the focus is requested.
         */
        @Override
        public void requestFocus() {
            super.requestFocus();
            // Selecting everything after focusing lets typing replace the whole value.
            selectAll();
        }

        @Override
        public void setVisible(boolean visible) {
            if (!visible) {
                //before hiding, revert the text to the last committed value
                setValue(getValue());
            }
            super.setVisible(visible);
        }

        public void setInputVerifierStrict(boolean strict) {
            inputVerifier.setStrict(strict);
        }

        class InputVerifierHandler extends InputVerifier {

            private boolean strict = true;

            @Override
            public boolean verify(JComponent input) {
                // Returning false keeps focus in the field while the text does not parse; with
                // strict off, any text lets focus leave.
                if (input instanceof JFormattedTextField && strict) {
                    JFormattedTextField ftf = (JFormattedTextField) input;
                    AbstractFormatter formatter = ftf.getFormatter();
                    if (formatter != null) {
                        String text = ftf.getText();
                        try {
                            formatter.stringToValue(text);
                        } catch (ParseException pe) {
                            return false;
                        }
                    }
                }
                return true;
            }

            public void setStrict(boolean strict) {
                this.strict = strict;
            }
        }

        class KeyHandler extends KeyAdapter {

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    //the combo restablishes old text per itself, except if the
                    //text is valid but has not been commited, the value is
                    //reverted to the old value if neither the text, so, we do:
                    BasicDisplayerEditor ed = BasicDisplayerEditor.this;
                    try {
                        // A text equal to the committed value's formatting means Escape changed
                        // nothing, so the combo is refreshed to restore the presentation; an
                        // unparsable text is refreshed only when empty.
                        if (ed.getText().equals(ed.getFormatter().valueToString(ed.getValue()))) {
                            parentDisplayer.getCombo().Refresh();
                        }
                    } catch (ParseException ex) {
                        //we recover when the text is empty
                        if ("".equals(ed.getText())) {
                            parentDisplayer.getCombo().Refresh();
                        }
                    }
                }
            }
        }
    }

    private void jbInit() {
        this.installDefaultColors();
        this.setLayout(this);
        this.setDefaultSizes();

        // Alt+Down opens and closes the popup while the combo has focus.
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.ALT_DOWN_MASK), "Open");
        getActionMap().put("Open", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                togglePopup();
            }
        });

        setRequestFocusEnabled(true);

        btnOpenPopup.setEnabled(isEnabled());
        // Clicking the arrow buttons does not take focus, so the combo gets no focusLost that
        // would close the popup or the in-place editor.
        btnOpenPopup.setRequestFocusEnabled(false);
        btnOpenPopup.addMouseListener(mouseSubCoListener);

        btnOpenExternalEditor.addActionListener(this);
        btnOpenExternalEditor.setRequestFocusEnabled(false);

        setFocusable(true);
        setFocusCycleRoot(false);
        setFocusTraversalKeysEnabled(true);

        addFocusListener(focusListener);
        setOpaque(true);
        setBackground(UIManager.getColor("ComboBox.background"));

        add(btnOpenPopup);
        add(btnOpenExternalEditor);
        // This initial displayer is not the map's default instance, so the first setMessage always
        // swaps in a displayer taken from the map.
        displayDisplayer(new DefaultNonEditableDisplayer<T>(this), message);

        //add the InfoByClick handler
        addMouseListener(new clInformativePanel.MouseActivater() {

            @Override
            public clInformativePanel createInformationPanel() {
                // may return null or an inexistant template, thus,
                //it may not show anything
                return clComboMessage.this.createInformationPanel();
            }
        });
    }

    private void setDefaultSizes() {
        this.setMinimumSize(new Dimension(0, 0));
        //cannot compute preferred width from data, thus, set by default
        Insets i = getInsets();
        // No width can be computed from the data, so it is fixed at 200; the height is the arrow
        // button's preferred height plus the vertical insets.
        this.setPreferredSize(new Dimension(200, (int) (btnOpenPopup.getPreferredSize().getHeight() + i.top + i.bottom)));
    }

    private void installDefaultColors() {
        setOpaque(true);
        setBackground(UIManager.getColor("ComboBox.background"));
        setForeground(UIManager.getColor("ComboBox.foreground"));
        setFont(UIManager.getFont("ComboBox.font"));
        LookAndFeel.installBorder(this, "ComboBox.border");
    }

    public void togglePopup() {
        if (popup.isVisible()) {
            popup.hidePopup();
            requestFocus();
        } else {
            popup.showPopup();
        }
    }

    /**
     * Override this method in derivated class if you want to provide a panel
     * with information about this combo.
     *
     * @return A panel which must containing text information about this combo
     * of <code>null</code> if the class does not export any useful information
     * (or not yet).
     * @see clInformativePanel
     */
    public clInformativePanel createInformationPanel() {
        return null;
    }

    @Override
    public void paintComponent(Graphics g) {
        Rectangle recLabel, rec;
        recLabel = getRectangleForLabel();
        rec = getRectangleForEditor(recLabel.width, 0);
        // The editor area gets the background only when enabled; a disabled combo leaves it
        // unfilled.
        if (isEnabled()) {
            g.setColor(getBackground());
            g.fillRect(rec.x, rec.y, rec.width, rec.height);
        }
        super.paintComponent(g);
        if (recLabel.width > 0) {
            // A light gray line marks the right edge of the label slot.
            g.setColor(Color.lightGray);
            g.drawLine(recLabel.x + recLabel.width - 1,
                    recLabel.y,
                    recLabel.x + recLabel.width - 1,
                    rec.y + recLabel.height);
        }
    }

    //implemented to respect the Layout interface
    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        return this.getPreferredSize();
    }

    public Dimension minimumLayoutSize(Container parent) {
        return this.getMinimumSize();
    }

    public void layoutContainer(Container parent) {
        int width = getWidth();
        int height = getHeight();
        Insets insets = getInsets();
        // The buttons are square and as tall as the inner height. With height 24 and insets 2 top
        // and bottom, buttonSize is 20 and the external button is 20 * 2 / 3 = 13 wide.
        int buttonSize = height - (insets.top + insets.bottom);

        //lays the popupButton
        btnOpenPopup.setBounds(
                width - (insets.right + buttonSize), insets.top, buttonSize, buttonSize);

        int btnOpenExternalEditorWidth = 0;
        if (displayer.canEditExternalPlace(message)) {
            btnOpenExternalEditorWidth = buttonSize * 2 / 3;
            btnOpenExternalEditor.setVisible(true);
            btnOpenExternalEditor.setBounds(
                    width - (insets.right + buttonSize) - btnOpenExternalEditorWidth,
                    insets.top, btnOpenExternalEditorWidth, buttonSize);
        } else {
            btnOpenExternalEditor.setVisible(false);
        }

        //lays the editor/displayer and, eventually, the label.
        Rectangle rec;
        rec = getRectangleForLabel();
        if (rec.width > 0) {
            displayer.getLabelComponent().setBounds(rec.x, rec.y, rec.width, rec.height);
        }

        rec = getRectangleForEditor(rec.width, btnOpenExternalEditorWidth);
        // Layout only places the component that is visible; when editor and presentation are
        // distinct and both visible, neither is positioned.
        if (!displayer.getEditorComponent().isVisible() ||
                !displayer.getPresentationComponent().isVisible() ||
                displayer.getEditorComponent().equals(displayer.getPresentationComponent())) {
            //before calling me, displayDisplayer() must have adjusted 
            //the visibility of the editor component to succeed in laying out
            if (displayer.getEditorComponent().isVisible()) {
                displayer.getEditorComponent().setBounds(rec.x, rec.y, rec.width, rec.height);
            } else if (displayer.getPresentationComponent().isVisible()) {
                displayer.getPresentationComponent().setBounds(rec.x, rec.y, rec.width, rec.height);
            }
        }
    }

    private Rectangle getRectangleForEditor(int labelWidth, int secondbuttonWidth) {
        int width = getWidth();
        int height = getHeight();
        Insets insets = getInsets();
        int buttonSize = height - (insets.top + insets.bottom);
        int editorLeft = insets.left;
        // Example: width 200, left and right insets 2, buttonSize 20, external button 13, label 15
        // gives editorLeft 17 and editorWidth 200 - 24 - 13 - 15 = 148.
        int editorWidth = width -
                (editorLeft + insets.right + buttonSize) - secondbuttonWidth;
        editorLeft += labelWidth;
        editorWidth -= labelWidth;
        return new Rectangle(editorLeft, insets.top,
                editorWidth, buttonSize);
    }

    private Rectangle getRectangleForLabel() {
        JLabel label = displayer.getLabelComponent();
        int width = 0;
        int height = getHeight();
        Insets insets = getInsets();
        int buttonSize = height - (insets.top + insets.bottom);

        if (label != null &&
                (!(label instanceof JLabel) ||
                (label.getText() != null || label.getIcon() != null))) {
            // 15 matches the preferred width that DefaultNonEditableDisplayer gives its label; a
            // label with neither text nor icon takes no space.
            width = 15;
        }

        return new Rectangle(insets.left, insets.top, width, buttonSize);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        btnOpenPopup.setEnabled(enabled);
        displayer.setEnabled(enabled);
        btnOpenExternalEditor.setEnabled(enabled & displayer.canEditExternalPlace(message));
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled();
    }

    protected class MouseSubCoHandler extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {
            if (!clComboMessage.this.isEnabled()) {
                return;
            }
            // Only single left clicks count: on the arrow button they toggle the popup, on the
            // displayer components they start editing.
            if (e.getClickCount() == 1 && e.getButton() == MouseEvent.BUTTON1 &&
                    !e.getSource().equals(clComboMessage.this.btnOpenPopup)) {
                clComboMessage.this.editMessage();
            } else if (e.getClickCount() == 1 && e.getButton() == MouseEvent.BUTTON1 &&
                    e.getSource().equals(clComboMessage.this.btnOpenPopup)) {
                clComboMessage.this.togglePopup();
            }
        }
    }

    protected class FocusHandler implements FocusListener {

        public void focusGained(FocusEvent e) {
            clComboMessage.this.setBackground(UIManager.getColor("Tree.selectionBackground"));
            clComboMessage.this.displayer.getPresentationComponent().setForeground(UIManager.getColor("Tree.selectionForeground"));
            clComboMessage.this.repaint();
        }

        public void focusLost(FocusEvent e) {
            Component opposite = e.getOppositeComponent();
            // When focus goes to no component or to a root pane, the popup, the in-place editor
            // and the focus colors are all left as they are.
            if (opposite == null || opposite instanceof JRootPane) {
                return;
            }
                clComboMessage.this.popup.hidePopup();
                // The in-place editor stays open only when focus moves into it; any other
                // destination closes it, and hiding reverts uncommitted text.
                if (clComboMessage.this.displayer.getEditorComponent().isVisible() &&
                        !clComboMessage.this.displayer.getEditorComponent().equals(e.getOppositeComponent())) {
                    clComboMessage.this.hideInPlaceEditor();
                }
                clComboMessage.this.setBackground(UIManager.getColor("ComboBox.background"));
                clComboMessage.this.displayer.getPresentationComponent().setForeground(UIManager.getColor("Tree.foreground"));
                clComboMessage.this.repaint();
            
        }
    }

    private void displayInPlaceEditor() {
        JComponent e = displayer.getEditorComponent();
        JComponent d = displayer.getPresentationComponent();
        if (!e.isVisible()) {
            d.setVisible(false);
            e.setVisible(true);
            // Focus moves from the combo to the editor; focusLost then sees the editor as the
            // opposite component and leaves it shown.
            e.requestFocus();
            revalidate();
            repaint();
        }
    }

    private void hideInPlaceEditor() {
        displayer.getEditorComponent().setVisible(false);
        displayer.getPresentationComponent().setVisible(true);
        revalidate();
        repaint();
    }

    public void propertyChange(PropertyChangeEvent e) {
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(btnOpenExternalEditor)) {
            if (displayer.canEditExternalPlace(message)) {
                // The in-place editor is closed first, which reverts its uncommitted text, before
                // the external editor opens.
                if (displayer.canEditInPlace(message) &&
                        displayer.getEditorComponent().isVisible()) {
                    this.hideInPlaceEditor();
                }
                displayer.ShowExternalEditor(false);
            }
        }
    }

    @Override
    public void setToolTipText(String text) {
        super.setToolTipText(text);
        // The tooltip reaches only the displayer current at this call; a displayer swapped in
        // later keeps its own tooltip.
        if (displayer instanceof JComponent) {
            ((JComponent) displayer).setToolTipText(text);
        }
    }

    //ignores repeated mouse enter events and exit events whose point
    //is still inside the combo
    @Override
    protected void processMouseEvent(MouseEvent e) {
        // Repeated enter events and exits whose point is still inside the bounds are swallowed, so
        // listeners see one enter and one exit per passage of the mouse.
        if (e.getID() == MouseEvent.MOUSE_ENTERED) {
            if (mouseIsOnCombo) {
                return;
            }
            mouseIsOnCombo = true;
        } else if (e.getID() == MouseEvent.MOUSE_EXITED) {
            Rectangle r = getBounds();
            Point p = e.getPoint();
            // The event point is relative to this component, while getBounds is in parent
            // coordinates, so the point is shifted by this component's position before the test.
            p.translate(getX(), getY());
            if (r.contains(p)) {
                return;
            }
            mouseIsOnCombo = false;
        }
        super.processMouseEvent(e);
    }
}
