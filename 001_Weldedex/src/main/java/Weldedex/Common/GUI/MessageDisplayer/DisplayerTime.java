/*
 * Shows a time message in a combo with a "T" label and a formatted float field editable in place.
 * A valid edit builds a new clTimeMsg from the typed delay and the current message's pace and
 * hands it to the combo. The ready and refreshing flags keep construction and programmatic updates
 * from being taken as user edits. A single external editor is created on first use, starts new
 * messages from a zero-valued clTimeMsg, and reports back through "change" and "cancel" property
 * events.
 */
package Weldedex.Common.GUI.MessageDisplayer;

import Weldedex.Common.Compute.BeatDefinitionParseException;
import Weldedex.Common.Compute.clBeatTimeMsg;
import Weldedex.Common.Compute.clTimeMsg;
import Weldedex.Common.GUI.TimeFormat;
import Weldedex.Common.GUI.clComboMessage;
import Weldedex.Common.Misc.ATVSTECentral;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class DisplayerTime<T>
    extends clComboMessage.DefaultNonEditableDisplayer<T>
    implements PropertyChangeListener
{

  /**
   * Created on first ShowExternalEditor call and reused afterwards.
   */
  protected DisplayerBeatTime_ExternalEditor<T> extEditor;

  protected clComboMessage.BasicDisplayerEditor<T> editor = new clComboMessage.BasicDisplayerEditor<T>(this);
  /**
   * False until the constructor finishes, so value events fired during setup are ignored.
   */
  protected boolean ready = false;
  /**
   * True while setMessage writes the field, so that write is not sent back to the combo.
   */
  protected boolean refreshing = false;
  /**
   * Stays null if the zero-valued clTimeMsg cannot be built.
   */
  private static clTimeMsg defMessageForCreation;

  static {
    try {
      defMessageForCreation = new clTimeMsg(0, 0);
    }
    catch (BeatDefinitionParseException ex) {
    }
  }

  public DisplayerTime(clComboMessage<T> combo) {
    this(combo, null);
  }

  public DisplayerTime(clComboMessage<T> combo, T message) {
    super(combo);
    // A two-pixel empty border at left and right keeps the text off the edges.
    editor.setBorder(BorderFactory.createEmptyBorder(0,2,0,2));
    label.setText("T");
    label.setBackground(new Color(222,15,239));
    TimeFormat timeformat = new TimeFormat();
    NumberFormatter timeEditFormatter = new NumberFormatter(timeformat);
    timeEditFormatter.setValueClass(Float.class);
    // The same TimeFormat-based formatter is used for the default, display and edit states.
    editor.setFormatterFactory(new DefaultFormatterFactory(timeEditFormatter,
        timeEditFormatter, timeEditFormatter));
    editor.addPropertyChangeListener("value", this);
    setMessage(message);
    ready = true;
  }

  public JComponent getEditorComponent() {
    return editor;
  }

  @SuppressWarnings("unchecked")
  public void setMessage(T message) {
    if (message != null && !clTimeMsg.class.isAssignableFrom(message.getClass())) {
      throw new IllegalArgumentException("This displayer (" + getClass().toString() +
                                         ") can not display " + message.getClass().toString() +
                                         " messages");
    }
    super.setMessage(message);
    // editor is still null if this is reached before this class's field initializers have run,
    // during the superclass constructor.
    if (editor != null) {
      refreshing = true;
      // A null message shows a delay of 0.
      editor.setValue(new Float( (message != null) ?
                                ( (clBeatTimeMsg) message).getDelay() : 0.0f));
      refreshing = false;
    }
  }

  @SuppressWarnings("unchecked")
  public void propertyChange(PropertyChangeEvent evt) {
    // Only "value" events are skipped here, and only during setup or refresh.
    if ( (!ready || refreshing) && "value".equals(evt.getPropertyName())) {
      return;
    }
    if (editor.isEditValid()) { //The text is valid,
      //so sync the model.
      if (message == null) {
        throw new NullPointerException("Cannot edit a null message");
      }
      try {
        // Keeps the current pace and replaces only the delay; a rejected value is shown as a
        // warning dialog and the combo is left unchanged.
        T newMessage = (T)new clTimeMsg(((Float)editor.getValue()).floatValue(),
                                 ( (clTimeMsg) message).getPace());
        combo.setMessage(newMessage);
      }
      catch (Exception ex) {
        JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(DisplayerTime.this),
                                      ex.getMessage(),
                                      ATVSTECentral.ApplicationName(),
                                      JOptionPane.WARNING_MESSAGE);
      }
    }
  }

  public boolean canEdit(T message) {
    // Null messages and non-time messages cannot be edited.
    return (message != null) ?
        clTimeMsg.class.isAssignableFrom(message.getClass()) : false;
  }

  public boolean canEditInPlace(T message) {
    return canEdit(message);
  }

  public boolean canEditExternalPlace(T message) {
    return canEdit(message);
  }

  public boolean canCreate() {
    return true;
  }

  public boolean canCreateInPlace() {
    // New time messages are created only through the external editor.
    return false;
  }

  public boolean canCreateExternalPlace() {
    return true;
  }

  @SuppressWarnings("unchecked")
  public void ShowExternalEditor(boolean newMessage) {
    if (extEditor == null) {
      extEditor = new DisplayerBeatTime_ExternalEditor<T> (DisplayerTime.this, defMessageForCreation);
      extEditor.addPropertyChangeListener(new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
          // "change" installs the edited message; "cancel" makes the combo redisplay its current
          // message.
          if (e.getSource().equals(extEditor)) {
            if (e.getPropertyName().equals("change")) {
              combo.setMessage((T) e.getNewValue());
            }
            else if (e.getPropertyName().equals("cancel")) {
              combo.Refresh();
            }
          }
        }
      });
    }
    if (newMessage) {
      extEditor.showPopupForNewMessage();
    }
    else {
      extEditor.showPopupForCurrentMessage();
    }
  }

}
