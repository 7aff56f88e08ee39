/*
 * Builds the popup body for editing one MIDI message class: combo boxes for status, note or CC
 * number, amount and channel, plus a MIDI-learn toggle when a controller exists. The constructor
 * derives each list's leading special entries (blank, Any, Value, Trigger) from the clMidiMsg
 * subtypes that messageClass extends, then lays the widgets out. Choosing a status runs
 * lstStatus_actionPerformed, which enables fields, swaps the note list between note and CC models
 * and relabels them. ReinitializeDialog sets the status before the other fields for that reason.
 * ValidateMessageDefinition builds the result reflectively from the four selections, and learned
 * messages are shown at once and again after TIMERDELAY.
 */
package Weldedex.Common.GUI.MessageDisplayer;

import Weldedex.Common.Compute.MidiDefinitionParseException;
import Weldedex.Common.Compute.clMidiMsg;
import Weldedex.Common.Compute.clMidiMsgAutomation;
import Weldedex.Common.Compute.clMidiMsgOut;
import Weldedex.Common.Compute.clMidiMsgReceivable;
import Weldedex.Common.Misc.ATVSTECentral;
import Weldedex.Common.Misc.MidiLearn;
import Weldedex.Common.Misc.clMidiMsgWeak;
import Weldedex.Zweegui.clComboBox;
import Weldedex.Zweegui.clComboBoxModel;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.ShortMessage;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class DisplayerMidi_ExternalEditor<T>
    extends clAbstractMessageExternalEditor<T>
    implements MidiLearn.MidiLearner
{

  /**
   * Records which list the note box holds, so a switch between the note and CC lists can be
   * detected; AUTRE covers statuses with no note field.
   */
  private enum Mode {
    NOTE,
    CC,
    AUTRE
  }

  /**
   * Must be a clMidiMsg subtype, and ValidateMessageDefinition also needs it to have a public
   * (int, float, int, int) constructor.
   */
  protected Class<? extends T> messageClass;
  /**
   * Mode left by the previous status selection, compared with the new one in
   * lstStatus_actionPerformed.
   */
  private Mode mode = Mode.AUTRE;
  /**
   * Daemon timer, so a pending delayed redisplay never keeps the JVM running.
   */
  private Timer timer = new Timer(true);
  /**
   * Latest scheduled redisplay; older tasks that no longer match it skip their work.
   */
  private TimerTask refreshTimerTask;
  /**
   * Delay in milliseconds before a learned message is shown again.
   */
  protected final static long TIMERDELAY = 500;

  /**
   * True only when messageClass is neither clMidiMsgOut nor clMidiMsgAutomation; only then does
   * the status list offer Any and the note-on/off status.
   */
  protected boolean oknoteonoff = false;
  /**
   * Stays null when no MIDI controller exists, which drops the learn toggle and the learn handling
   * of Escape and Enter.
   */
  private MidiLearn midilearn = null;

  /**
   * Built once in the constructor; lstNote switches between noteModel and ccModel as the status
   * changes.
   */
  private final clComboBoxModel statusModel;
  private final clComboBoxModel ccModel;
  private final clComboBoxModel noteModel;
  private final clComboBoxModel channelModel;
  private final clComboBoxModel amountModel;
  // default message shown when creating a new message; it is never edited
  // by this class, so keep this object valid throughout the code
  private final clMidiMsg defMessageForCreation;
  private clMidiEditorComboBox lstStatus;
  private clMidiEditorComboBox lstNote;
  private clMidiEditorComboBox lstAmount;
  private clMidiEditorComboBox lstChannel;
  private JLabel labStatus;
  private JLabel labNote;
  private JLabel labAmount;
  private JLabel labChannel;
  private JComponent togMidiLearn;

  /**
   * Throws before any widget is built when messageClass is not a clMidiMsg.
   */
  DisplayerMidi_ExternalEditor(itMessageDisplayer<T> parentEditor, Class<? extends T> messageClass)
      throws IllegalArgumentException
  {
    super(parentEditor);
    this.messageClass = messageClass;
    if (!(clMidiMsg.class.isAssignableFrom(messageClass))) {
      throw new IllegalArgumentException("This dialog cannot be used to create new " +
                                         messageClass.getName() + " messages");
    }

    if (ATVSTECentral.midiControler() != null) {
      // midi learn
      midilearn = new MidiLearn(this);
    }

    // phase init du panel
    // status = Integer
    oknoteonoff = false;
    // Status entries are the StatusNames keys, each labelled by status2String.
    Set<Integer> s = clMidiMsg.StatusNames.keySet();
    Integer[] arrInt;
    JLabel[] arrStr;
    int k = -1;
    // k is the offset from loop position j to array index; it starts at -1 so the special cases
    // below can raise it.
    oknoteonoff = !clMidiMsgOut.class.isAssignableFrom(messageClass)
        && !clMidiMsgAutomation.class.isAssignableFrom(messageClass);
    if (oknoteonoff) {
      // With Any placed at index 0, k becomes 1 and the arrays get one slot beyond the key set.
      k += 2;
    }

    arrInt = new Integer[s.size() + k];
    arrStr = new JLabel[s.size() + k];
    if (oknoteonoff) {
      arrInt[0] = new Integer(clMidiMsg.PARAM_ANY);
      arrStr[0] = new JLabel("<html><b>Any</b></html>");
    }

    int j = 0;
    // on note si on a une keyphrase ou non
    if (!oknoteonoff) {
      // Without Any, k becomes 0 and the arrays are one shorter than the key set, leaving no slot
      // for the skipped note-on/off key.
      ++k;
    }
    for (Integer st : s) {
      //on saute le noteonoff si besoin
      if (st.equals(clMidiMsg.PARAM_STATUS_NOTEONOFF) && !oknoteonoff) {
        // Every key after the skipped one shifts back a slot. Example with 10 keys and note-on/off
        // fourth: the first three go to 0..2, k drops to -1, and the last six go to 3..8, filling
        // all 9 slots.
        --k;
      }
      else {
        arrInt[j + k] = st;
        arrStr[j + k] = new JLabel(clMidiMsg.status2String(st.intValue()));
      }
      ++j;
    }
    statusModel = new clComboBoxModel(arrInt, arrStr);

    // CC list: index 0 is UNUSED with a blank label, 1 is Any, 2 is Value when messageClass is not
    // receivable, then controller numbers 0 to ControlNames.length-1 start at index k.
    k = 2;
    if (!clMidiMsgReceivable.class.isAssignableFrom(messageClass)) {
      ++k;
    }
    arrInt = new Integer[clMidiMsg.ControlNames.length + k];
    arrInt[0] = new Integer(clMidiMsg.PARAM_UNUSED);
    arrInt[1] = new Integer(clMidiMsg.PARAM_ANY);
    if (k > 2) {
      arrInt[2] = new Integer(clMidiMsg.PARAM_VALUE);
    }
    int i, l;
    l = clMidiMsg.ControlNames.length;
    for (i = 0; i < l; ++i) {
      arrInt[i + k] = new Integer(i);
    }
    arrStr = new JLabel[clMidiMsg.ControlNames.length + k];
    arrStr[0] = new JLabel();
    arrStr[1] = new JLabel("<html><b>Any</b></html>");
    if (k > 2) {
      arrStr[2] = new JLabel("<html><b>Value</b></html>");
    }
    for (i = 0; i < l; ++i) {
      arrStr[i + k] = new JLabel(clMidiMsg.ControlNames[i]);
    }
    ccModel = new clComboBoxModel(arrInt, arrStr);

    // note = Integer
    k = 2;
    if (!clMidiMsgReceivable.class.isAssignableFrom(messageClass)) {
      ++k;
    }
    if (clMidiMsgOut.class.isAssignableFrom(messageClass)) {
      ++k;
    }
    arrInt = new Integer[128 + k];
    arrStr = new JLabel[128 + k];
    arrInt[0] = new Integer(clMidiMsg.PARAM_UNUSED);
    arrInt[1] = new Integer(clMidiMsg.PARAM_ANY);
    if (k > 2) {
      arrInt[2] = new Integer(clMidiMsg.PARAM_VALUE);
    }
    if (k > 3) {
      arrInt[3] = new Integer(clMidiMsg.PARAM_TRIGGER);
    }
    arrStr[0] = new JLabel("");
    arrStr[1] = new JLabel("<html><b>Any</b></html>");
    if (k > 2) {
      arrStr[2] = new JLabel("<html><b>Value</b></html>");
    }
    if (k > 3) {
      arrStr[3] = new JLabel("<html><b>Trigger</b></html>");
    }
    for (i = 0; i < 128; ++i) {
      arrInt[i + k] = new Integer(i);
      arrStr[i + k] = new JLabel(clMidiMsg.note2String(i));
    }
    noteModel = new clComboBoxModel(arrInt, arrStr);

    // amount = Integer
    arrInt = new Integer[128 + k];
    arrInt[0] = new Integer(clMidiMsg.PARAM_UNUSED);
    arrInt[1] = new Integer(clMidiMsg.PARAM_ANY);
    if (k > 2) {
      arrInt[2] = new Integer(clMidiMsg.PARAM_VALUE);
    }
    if (k > 3) {
      arrInt[3] = new Integer(clMidiMsg.PARAM_TRIGGER);
    }
    for (i = 0; i < 128; ++i) {
      arrInt[i + k] = new Integer(i);
    }
    arrStr = new JLabel[128 + k];
    arrStr[0] = new JLabel("");
    arrStr[1] = new JLabel("<html><b>Any</b></html>");
    if (k > 2) {
      arrStr[2] = new JLabel("<html><b>Value</b></html>");
    }
    if (k > 3) {
      arrStr[3] = new JLabel("<html><b>Trigger</b></html>");
    }
    for (i = 0; i < 128; ++i) {
      arrStr[i + k] = new JLabel(clMidiMsg.value2String(i));
    }
    amountModel = new clComboBoxModel(arrInt, arrStr);

    // channel = Integer
    k = 2;
    if (clMidiMsgOut.class.isAssignableFrom(messageClass)) {
      ++k;
    }
    arrInt = new Integer[16 + k];
    arrStr = new JLabel[16 + k];
    arrInt[0] = new Integer(clMidiMsg.PARAM_UNUSED);
    arrInt[1] = new Integer(clMidiMsg.PARAM_ANY);
    if (k > 2) {
      arrInt[2] = new Integer(clMidiMsg.PARAM_TRIGGER);
    }
    arrStr[0] = new JLabel("");
    arrStr[1] = new JLabel("<html><b>Any</b></html>");
    if (k > 2) {
      arrStr[2] = new JLabel("<html><b>Trigger</b></html>");
    }
    for (i = 0; i < 16; ++i) {
      arrInt[i + k] = new Integer(i);
      arrStr[i + k] = new JLabel(clMidiMsg.channel2String(i));
    }
    channelModel = new clComboBoxModel(arrInt, arrStr);

    // Layout failures are logged rather than thrown, so construction still completes.
    try {
      jbInit();
    }
    catch (Exception exception) {
      exception.printStackTrace(ATVSTECentral.logger().log1);
    }
    clMidiMsg tmp = null;
    try {
      // Classes offering Any as a status start from an Any-status message; the others start from a
      // note-on with Any in the remaining fields.
      if (oknoteonoff) {
        tmp = new clMidiMsgWeak(clMidiMsg.PARAM_ANY, clMidiMsg.PARAM_UNUSED, clMidiMsg.PARAM_UNUSED, clMidiMsg.PARAM_ANY);
      }
      else {
        tmp = new clMidiMsgWeak(ShortMessage.NOTE_ON, clMidiMsg.PARAM_ANY, clMidiMsg.PARAM_ANY, clMidiMsg.PARAM_ANY);
      }
    }
    catch (MidiDefinitionParseException ex) {
      return;
    }
    finally {
      // Runs on both paths, so the final field is always assigned; after a parse failure it is
      // null, and showPopupForNewMessage then resets every list to UNUSED.
      defMessageForCreation = tmp;
    }
  }

  /**
   * Places label and combo pairs in a two-column grid with four rows, plus one more row for the
   * learn toggle. Each combo registers this editor as its key listener so this editor receives
   * their key events.
   */
  private void jbInit() throws Exception {
    GridLayout layout = new GridLayout(4, 2, 4, BORDER);
    getMessagePane().setLayout(layout);
    this.lstStatus = new clMidiEditorComboBox();
    this.lstNote = new clMidiEditorComboBox();
    this.lstAmount = new clMidiEditorComboBox();
    this.lstChannel = new clMidiEditorComboBox();

    labStatus = new JLabel();
    labNote = new JLabel();
    labAmount = new JLabel();
    labChannel = new JLabel();

    lstStatus.addActionListener(new EditorMidi_lstStatus_actionAdapter(this));

    labStatus.setText("Status:");
    labStatus.setLabelFor(lstStatus);
    getMessagePane().add(labStatus);
    lstStatus.setActionCommand("Status");
    lstStatus.setModel(statusModel);
    lstStatus.addKeyListener(this);
    getMessagePane().add(lstStatus);
    labNote.setLabelFor(lstNote);
    labNote.setText("Note:");
    getMessagePane().add(labNote);
    lstNote.setActionCommand("Note");
    lstNote.addKeyListener(this);
    lstNote.setModel(ccModel);
    // lstNote starts on ccModel and disabled; the lstStatus_actionPerformed call at the end picks
    // the right model and enabled state.
    lstNote.setEnabled(false);
    getMessagePane().add(lstNote);
    labAmount.setLabelFor(lstAmount);
    labAmount.setText("Amount:");
    getMessagePane().add(labAmount);
    lstAmount.setActionCommand("Amount");
    lstAmount.addKeyListener(this);
    lstAmount.setModel(amountModel);
    lstAmount.setEnabled(false);
    labAmount.setLabelFor(lstAmount);
    labAmount.setText("Amount:");
    getMessagePane().add(labAmount);
    getMessagePane().add(lstAmount);
    labChannel.setLabelFor(lstChannel);
    labChannel.setText("Channel:");
    getMessagePane().add(labChannel);
    lstChannel.setActionCommand("Channel");
    lstChannel.addKeyListener(this);
    lstChannel.setModel(channelModel);
    lstChannel.setEnabled(false);
    getMessagePane().add(lstChannel);

    if (midilearn != null) {
      layout.setRows(layout.getRows() + 1);
      togMidiLearn = midilearn.getGuiControler();
      getMessagePane().add(togMidiLearn);

      //ajout key listener pour escape
      togMidiLearn.addKeyListener(this);

    }

    // Brings the other fields in line with the status the model selects at start.
    lstStatus_actionPerformed(null);

  }

  @Override
  protected void showPopupForMessage(T messageToDisplay) {
    // Requires the exact class, so subclasses of messageClass are rejected; null is let through.
    if (messageToDisplay != null
        && !messageToDisplay.getClass().equals(messageClass)) {
      throw new IllegalArgumentException(
          "Can only reset with message compatible with the original message used to create this box");
    }
    super.showPopupForMessage(messageToDisplay);
    ReinitializeDialog( (clMidiMsg) messageToDisplay);

  }

  public void showPopupForNewMessage() {
    super.showPopupForNewMessage();

    ReinitializeDialog(defMessageForCreation);
  }

  /**
   * A null message resets every list to UNUSED, which the status handler then turns into disabled
   * fields.
   */
  private void ReinitializeDialog(clMidiMsg messageToDisplay) {
    if (messageToDisplay != null) {
      lstStatus.setSelectedItem(messageToDisplay.status());
    }
    else {
      lstStatus.setSelectedItem(clMidiMsg.PARAM_UNUSED);
      lstNote.setSelectedItem(clMidiMsg.PARAM_UNUSED);
      lstAmount.setSelectedItem(clMidiMsg.PARAM_UNUSED);
      lstChannel.setSelectedItem(clMidiMsg.PARAM_UNUSED);
    }
    // Runs explicitly before the other fields are restored, because it may replace the note model
    // and enabling a field resets it to Any. Values set earlier would be lost.
    lstStatus_actionPerformed(null);
    if (messageToDisplay != null) {
      lstNote.setSelectedItem(messageToDisplay.note());
      // The amount is rounded to the whole number the amount list holds.
      lstAmount.setSelectedItem(Math.round(messageToDisplay.amount()));
      lstChannel.setSelectedItem(messageToDisplay.channel());
    }
    lstStatus.requestFocusInWindow();
  }

  public void refresh() {
    ReinitializeDialog( (clMidiMsg) message);
  }

  /**
   * Looks up the (int, float, int, int) constructor and passes the selections as status, amount,
   * note, channel. Reflection unwraps the amount Integer and widens it to float. A missing
   * constructor surfaces as getConstructor's own exception, and errors thrown inside the
   * constructor are rethrown carrying their message.
   */
  @Override
  protected T ValidateMessageDefinition() throws Exception {
    // create the message
    try {
      Class[] ctParamLookup = new Class[4];
      ctParamLookup[0] = Integer.TYPE;
      ctParamLookup[1] = Float.TYPE;
      ctParamLookup[2] = Integer.TYPE;
      ctParamLookup[3] = Integer.TYPE;
      Object[] ctParamInit = new Object[4];
      ctParamInit[0] = (Integer) lstStatus.getSelectedItem();
      ctParamInit[1] = (Integer) lstAmount.getSelectedItem();
      ctParamInit[2] = (Integer) lstNote.getSelectedItem();
      ctParamInit[3] = (Integer) lstChannel.getSelectedItem();
      Constructor<? extends T> ct = messageClass.getConstructor(ctParamLookup);

      return ct.newInstance(ctParamInit);
    }
    catch (InvocationTargetException ex) {
      throw new Exception(ex.getTargetException().getMessage(), ex);
    }
  }

  /**
   * The event is unused, so callers pass null. Start, continue and stop enable nothing; note on,
   * poly pressure and CC enable all three; note off and note-on/off enable note and channel;
   * program change, channel pressure and pitch bend enable amount and channel; Any enables only
   * channel.
   */
  public void lstStatus_actionPerformed(ActionEvent e) {
    Mode currMode = Mode.NOTE;
    // A null selection counts as UNUSED and reaches the default branch, which disables every
    // field.
    int v = clMidiMsg.PARAM_UNUSED;
    Integer I = (Integer) lstStatus.getSelectedItem();
    if (I != null) {
      v = I.intValue();
    }
    switch (v) {
      case ShortMessage.START:
      case ShortMessage.CONTINUE:
      case ShortMessage.STOP:
        lstNote.setEnabled(false);
        lstAmount.setEnabled(false);
        lstChannel.setEnabled(false);
        currMode = Mode.AUTRE;
        break;
      case ShortMessage.NOTE_ON:
      case ShortMessage.POLY_PRESSURE:
      case ShortMessage.CONTROL_CHANGE:
        lstNote.setEnabled(true);
        lstAmount.setEnabled(true);
        lstChannel.setEnabled(true);
        // control change uses the CC list, the others the note list
        if (v == ShortMessage.CONTROL_CHANGE) {
          currMode = Mode.CC;
          lstNote.setModel(ccModel);
        }
        else {
          currMode = Mode.NOTE;
          lstNote.setModel(noteModel);
        }
        // Selects Any when the list has just changed kind, since the old pick belongs to the other
        // list, or when the note is UNUSED. Example: going from note on to CC changes mode from
        // NOTE to CC, so ccModel is shown with Any.
        if (mode != currMode
            ||
            ( (Integer) lstNote.getSelectedItem()).intValue() == clMidiMsg.PARAM_UNUSED) {
          lstNote.setSelectedItem(clMidiMsg.PARAM_ANY);
        }
        break;
      case ShortMessage.NOTE_OFF:
      case clMidiMsg.PARAM_STATUS_NOTEONOFF:
        lstNote.setEnabled(true);
        lstAmount.setEnabled(false);
        lstChannel.setEnabled(true);
        currMode = Mode.NOTE;
        lstNote.setModel(noteModel);

        //pour avoir un champ not/off par defaut
        if (mode != currMode
            ||
            ( (Integer) lstNote.getSelectedItem()).intValue() == clMidiMsg.PARAM_UNUSED) {
          lstNote.setSelectedItem(clMidiMsg.PARAM_ANY);
        }
        break;
      case ShortMessage.PROGRAM_CHANGE:
      case ShortMessage.CHANNEL_PRESSURE:
      case ShortMessage.PITCH_BEND:
        lstNote.setEnabled(false);
        lstAmount.setEnabled(true);
        lstChannel.setEnabled(true);
        currMode = Mode.AUTRE;
        break;
      case clMidiMsg.PARAM_ANY:
        lstNote.setEnabled(false);
        lstAmount.setEnabled(false);
        lstChannel.setEnabled(true);
        currMode = Mode.AUTRE;
        break;
      default:
        lstNote.setEnabled(false);
        lstAmount.setEnabled(false);
        lstChannel.setEnabled(false);
        currMode = Mode.AUTRE;

    }

    // Stored only after the switch so the next call compares against this selection.
    mode = currMode;

    if (mode==Mode.NOTE) {
      labNote.setText("Note:");
      labAmount.setText("Velocity:");
    }
    else if (mode==Mode.CC) {
      labNote.setText("CC:");
      labAmount.setText("Amount:");
    }
    else {
      labNote.setText("");
      labAmount.setText("Amount:");

    }

  }

  @Override
  protected void EscapePressed(KeyEvent e) {
    // While learning, Escape only stops learning and the popup stays open; a failure to stop is
    // ignored.
    if (midilearn != null && midilearn.isLearning()) {
      try {
        midilearn.Stop();
      }
      catch (MidiUnavailableException ex) {

      }
    }
    else {
      super.EscapePressed(e);
    }
  }

  @Override
  protected void EnterPressed(KeyEvent e) {
    // Stops learning first, then always goes on to the normal Enter handling.
    if (midilearn != null && midilearn.isLearning()) {
      try {
        midilearn.Stop();
      }
      catch (MidiUnavailableException ex) {
      }
    }
    super.EnterPressed(e);
  }

  /**
   * Combo box whose selection follows its enabled state.
   */
  class clMidiEditorComboBox
      extends clComboBox {

    public clMidiEditorComboBox() {
      super();
    }

    public clMidiEditorComboBox(clComboBoxModel model) {
      super(model);
    }

    /**
     * Only a real transition changes the selection: disabling picks UNUSED and enabling picks Any.
     * A repeated call with the same state keeps the user's choice. Exceptions are swallowed so the
     * state still changes.
     */
    public void setEnabled(boolean enabled) {
      if (isEnabled() && !enabled) {
        try {
          setSelectedItem(clMidiMsg.PARAM_UNUSED);
        }
        catch (Exception ex) {
        }
      }
      else if (!isEnabled() && enabled) {
        try {
          setSelectedItem(clMidiMsg.PARAM_ANY);
        }
        catch (Exception ex) {
        }
      }
      super.setEnabled(enabled);
    }
  }

  /**
   * Forwards status combo actions to lstStatus_actionPerformed on the given editor.
   */
  class EditorMidi_lstStatus_actionAdapter
      implements ActionListener {
    private DisplayerMidi_ExternalEditor adaptee;

    EditorMidi_lstStatus_actionAdapter(DisplayerMidi_ExternalEditor adaptee) {
      this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
      adaptee.lstStatus_actionPerformed(e);
    }
  }

  /**
   * Shows the learned message at once and schedules a second showing after TIMERDELAY. The task
   * hops to the Swing thread and acts only if it is still the recorded task or none is recorded.
   * Example: A learned at 0 ms and B at 200 ms; A's task at 500 ms finds B's recorded and skips,
   * and B's at 700 ms shows B.
   */
  public void informNewLearnedMessage(clMidiMsg msg) {
    if (timer == null) {
      timer = new Timer(true);
    }
    final clMidiMsg msg2 = msg;
    refreshTimerTask = new TimerTask() {
      @Override
      public void run() {
        final TimerTask task = this;
        // the task field and the widgets belong to the Swing thread
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            if (refreshTimerTask == null || refreshTimerTask.equals(task)) {
              refreshTimerTask = null;
              ReinitializeDialog(msg2);
            }
          }
        });
      }
    };

    // A scheduling failure is ignored; the immediate display below still happens.
    try {
      timer.schedule(refreshTimerTask, DisplayerMidi_ExternalEditor.TIMERDELAY);
    }
    catch (Exception ex) {
    }

    ReinitializeDialog(msg);
  }

}
