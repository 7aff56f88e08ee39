/*
 * Builds an editor whose controls are all created in jbInit and then kept in step with the
 * parameter by refresh, while user edits flow back through actionPerformed and propertyChange into
 * Commit, which writes the parameter, re-reads it and notifies listeners. Two CardLayout panels
 * choose what is visible: the manual card holds the number spinner and, when allowed, the note
 * spinner, and the data card switches between that card and the trigger-giver combo. The design
 * flag is raised for the whole of refresh so that setting widget values does not loop back as
 * edits. Mode changes from the button go through ToggleModePanels, which can also detach the
 * parameter from its trigger giver.
 */
package Weldedex.Common.GUI;

import Weldedex.Common.Compute.GenericException;
import Weldedex.Common.Compute.clMidiMsg;
import Weldedex.Common.Compute.clParamAbstractInt;
import Weldedex.Common.Compute.clParamAuto;
import Weldedex.Common.Compute.itTriggerable;
import Weldedex.Common.Compute.itValuableFromTrigger;
import Weldedex.Common.Misc.ATVSTECentral;
import Weldedex.Zweegui.clComboBox;
import Weldedex.Zweegui.clMultipleToggleButton;
import Weldedex.Zweegui.clMultipleToggleButtonOption;
import Weldedex.Zweegui.clSlidedSpinner;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

/**
 * Editor of an integer/float parameter.
 * The value is either typed (mode "value"), chosen as a note (mode "note") or,
 * for itValuableFromTrigger parameters, taken from the trigger (mode "trigger");
 * the mode button toggles between the allowed modes.
 * Automatable parameters (clParamAuto) also get their automation controls.
 */
public class clParamPanelInt
    extends clParamPanelAbstract
    implements ActionListener, PropertyChangeListener
{
  /**
   * Typed view of the edited parameter, set to the same p given to the superclass constructor, so
   * min, max, increment and initial value are read without casts.
   */
  protected clParamAbstractInt param;
  /**
   * refresh saves and restores this flag instead of clearing it, so a nested refresh keeps the
   * outer call's guard.
   */
  protected boolean design=false; // events are ignored while true
  /**
   * jbInit builds only the spinners still null, so a subclass may supply its own beforehand;
   * txtNote stays null when the note mode is not allowed.
   */
  protected clSlidedSpinner txtValue, txtNote;
  protected clParamPanelBox panNormal;
  protected JPanel panCLData, panCLValue;
  protected JComponent panValueManual, panAuto;
  /**
   * Non-null exactly when the parameter is a clParamAuto; refresh relies on this to also update
   * lstAuto and txtSensitivity, which are created together with it.
   */
  protected clComboBox lstShift;
  protected clMultipleToggleButton btnMode;
  /**
   * Set by ToggleModePanels; refresh uses it to pick the shown spinner when no trigger giver is
   * set.
   */
  protected int currentvaluemode; // 1 note, 2 value

  /**
   * Bit 1 allows the note spinner and the N option, bit 2 the V option: 3 allows both, while 2,
   * used by the public constructors, allows only the number.
   */
  private final int allowedValueModes; // bit mask: 1 note, 2 value
  private clComboGiver lstGiver;
  private clComboMessageAutomation lstAuto;
  private clSlidedSpinner txtSensitivity;

  /**
   * For subclasses that choose the allowed modes; always builds the controls straight away.
   */
  protected clParamPanelInt(itModulePanel parent, clParamAbstractInt p, int allowedValueModes, int defaultValueMode)
  {
    this(parent, p, allowedValueModes, defaultValueMode, true);
  }

  public clParamPanelInt(itModulePanel parent, clParamAbstractInt p)
  {
    this(parent, p, true);
  }

  /**
   * With init false nothing is built or refreshed, and jbInit is left to the caller.
   */
  public clParamPanelInt(itModulePanel parent, clParamAbstractInt p, boolean init)
  {
    this(parent, p, 2, 2, init);
  }

  private clParamPanelInt(itModulePanel parent, clParamAbstractInt p, int allowedValueModes, int defaultValueMode, boolean init)
  {
    super(parent, p);
    param=p;
    this.allowedValueModes=allowedValueModes;
    currentvaluemode=defaultValueMode;
    // The fields above are set in both cases; only the building and the first refresh depend on
    // init.
    if (!init) return;

    try {
      jbInit();
    }
    catch (Exception ex) {
      // A failure while building is logged, not rethrown, and refresh still runs afterwards.
      ex.printStackTrace(ATVSTECentral.logger().log1);
    }
    refresh();
  }

  protected void jbInit() throws Exception
  {
    jbInit(true);
  }

  /**
   * withRefresh false leaves the first refresh to the caller.
   */
  protected void jbInit(boolean withRefresh) throws Exception
  {
    super.jbInit();

    // Manual value: number and/or note
    panValueManual=new clParamPanelBox();
    // Built here only when the note mode is allowed and no subclass has already supplied a note
    // spinner.
    if (txtNote==null && (allowedValueModes & 1)!=0)
    {
      // One entry per MIDI note number, 0..127.
      Float[] arrInt = new Float[128];
      JLabel[] arrStr = new JLabel[128];
      // Fills both arrays in descending order, with i++ inside the second expression: i=0 stores
      // 127 and its note name, i=127 stores 0, so the list starts with the highest note.
      for (int i=0; i<128; arrInt[i] = new Float(127-i) , arrStr[i] = new JLabel(clMidiMsg.note2String((127 - i++))));
      // Shares the parameter's bounds and step through NumberModel, so the note and number
      // spinners accept the same values.
      txtNote=new clSlidedSpinner(NumberModel());
      txtNote.setEditor(new NoteEditor(txtNote, arrInt, arrStr));
      SetStandardSize(txtNote, 125);
    }
    // Also wires a note spinner supplied by a subclass; its editor must be a JComboBox for the
    // listener cast below.
    if (txtNote!=null)
    {
      ((JComboBox)txtNote.getEditor()).addActionListener(this);
      panValueManual.add(txtNote);
    }
    if (txtValue==null)
    {
      txtValue=new clSlidedSpinner(NumberModel());
      txtValue.setToolTipText("[" + param.getMin() + ".." + param.getMax() + "]");
    }
    // Keeps a preferred size that a subclass has already set.
    if (!txtValue.isPreferredSizeSet()) SetStandardSize(txtValue, NORMAL);
    // The value property of the text field changes when a typed value is committed, not on each
    // keystroke.
    TextField(txtValue).addPropertyChangeListener("value", this);
    panValueManual.add(txtValue);
    labValue.setLabelFor(txtValue);

    // panCLValue holds only the MANUAL card, while panCLData gets NORMAL now and possibly TRIGGER
    // below; ToggleModePanels switches between these cards.
    panCLValue=new JPanel(new CardLayout());
    panCLValue.add(panValueManual, "MANUAL");
    panNormal=new clParamPanelBox();
    panNormal.add(panCLValue);
    panCLData=new JPanel(new CardLayout());
    panCLData.add(panNormal, "NORMAL");

    // Mode button
    btnMode=new clMultipleToggleButton();
    SetStandardSize(btnMode, 22);
    // Options are added in the order note, value, trigger, which is the order each click cycles
    // through; the first option added is shown first.
    if ((allowedValueModes & 1)!=0)
      btnMode.addChoice(new clMultipleToggleButtonOption("note", null, "N", "Shows the value as a note")
      {
        public void choiceSelected(ActionEvent e) throws Exception { ToggleModePanels("note", true); }
      });
    if ((allowedValueModes & 2)!=0)
      btnMode.addChoice(new clMultipleToggleButtonOption("value", null, "V", "Shows the value as a number")
      {
        public void choiceSelected(ActionEvent e) throws Exception { ToggleModePanels("value", true); }
      });
    // Only parameters that can take their value from the trigger get the giver combo and the third
    // mode.
    if (param instanceof itValuableFromTrigger)
    {
      lstGiver=new clComboGiver((itValuableFromTrigger)param);
      SetStandardSize(lstGiver, 125);
      JComponent panTrigger=new clParamPanelBox();
      panTrigger.add(lstGiver);
      panCLData.add(panTrigger, "TRIGGER");
      btnMode.addChoice(new clMultipleToggleButtonOption("trigger",
          ATVSTECentral.IconCreator().createIcon("modetrigger.png"), "Takes the value from the trigger")
      {
        public void choiceSelected(ActionEvent e) throws Exception { ToggleModePanels("trigger", true); }
      });
    }

    // Automation
    panAuto=new clParamPanelBox();
    // The shift list, automation source list and sensitivity spinner are created together, so one
    // being non-null means all are.
    if (param instanceof clParamAuto)
    {
      lstShift=new clComboBox(clParamAuto.enAutomationMode.values());
      lstShift.setToolTipText("Automation mode");
      SetStandardSize(lstShift, NORMAL);
      lstShift.addActionListener(this);
      panAuto.add(lstShift);
      lstAuto=new clComboMessageAutomation(parent.getContainingApplication(), (clParamAuto)param);
      lstAuto.setPreferredSize(new Dimension(110, 18));
      panAuto.add(lstAuto);
      // A null minimum and maximum leave the sensitivity unbounded; the arrows step by 0.1 from
      // the parameter's current sensitivity.
      txtSensitivity=new clSlidedSpinner(new SpinnerNumberModel(
          new Float(((clParamAuto)param).getSensitivity()), null, null, new Float(0.1F)));
      txtSensitivity.setToolTipText("Sensitivity");
      SetStandardSize(txtSensitivity, SMALL);
      TextField(txtSensitivity).addPropertyChangeListener("value", this);
      panAuto.add(txtSensitivity);
    }

    add(btnMode);
    add(panCLData);
    add(panAuto);

    if (withRefresh) refresh();
  }

  /**
   * Returns a new model on each call, so the note and number spinners never share one;
   * SpinnerNumberModel rejects an initial value outside min..max with an IllegalArgumentException.
   */
  private SpinnerNumberModel NumberModel()
  {
    return new SpinnerNumberModel(new Float(param.getInitialValue()), new Float(param.getMin()),
                                  new Float(param.getMax()), new Float(param.getInc()));
  }

  /**
   * Requires the spinner to still use a JSpinner.DefaultEditor, otherwise the cast throws
   * ClassCastException; the note spinner, with its own editor, is never passed here.
   */
  private static JFormattedTextField TextField(JSpinner spinner)
  {
    return ((JSpinner.DefaultEditor)spinner.getEditor()).getTextField();
  }

  /**
   * Shows the panels of a mode: "note", "value" or "trigger"; other modes (of
   * subclasses) only select their option in the mode button.
   * @param withUpdate true if the parameter follows the mode (the user chose it)
   */
  protected void ToggleModePanels(String mode, boolean withUpdate) throws Exception
  {
    // Choosing note or value by hand removes the trigger giver, so the parameter goes back to its
    // own value.
    if ("value".equals(mode) || "note".equals(mode))
    {
      if (withUpdate && lstGiver!=null)
      {
        ((itValuableFromTrigger)param).setTriggerValueGiver(null);
        lstGiver.Refresh();
      }
      // Any mode other than note maps to 2, and only one of the two spinners is visible at a time.
      currentvaluemode=("note".equals(mode) ? 1 : 2);
      if (txtNote!=null) txtNote.setVisible(currentvaluemode==1);
      txtValue.setVisible(currentvaluemode==2);
      ((CardLayout)panCLValue.getLayout()).show(panCLValue, "MANUAL");
      ((CardLayout)panCLData.getLayout()).show(panCLData, "NORMAL");
    }
    else if ("trigger".equals(mode))
    {
      // Only a user choice is checked: the trigger mode needs a triggerable module with a trigger
      // message. The thrown exception makes clMultipleToggleButton restore the previous option and
      // show this text.
      if (withUpdate && (!(param.module instanceof itTriggerable) || ((itTriggerable)param.module).getTriggerMessage()==null))
        throw new GenericException("The trigger cannot be (none)");
      ((CardLayout)panCLData.getLayout()).show(panCLData, "TRIGGER");
    }
    // Selects the option without calling its choiceSelected, so refresh can call this method
    // without starting it again.
    btnMode.setSelected(mode);
  }

  public void actionPerformed(ActionEvent e)
  {
    // Drops the events raised while refresh sets the widgets.
    if (design) return;

    // The shift list writes the automation mode directly and notifies; the note combo goes through
    // Commit, which also handles rejection and refreshes.
    if (lstShift!=null && lstShift.equals(e.getSource()))
    {
      ((clParamAuto)param).setAutomationMode((clParamAuto.enAutomationMode)lstShift.getSelectedItem());
      fireStateChanged();
    }
    else if (txtNote!=null && txtNote.getEditor().equals(e.getSource()))
      Commit(((Number)((JComboBox)e.getSource()).getSelectedItem()).floatValue());
  }

  public void propertyChange(PropertyChangeEvent e)
  {
    if (design) return;

    // Typed numbers go through Commit; the sensitivity is written directly but still notifies
    // listeners.
    if (TextField(txtValue).equals(e.getSource()))
      Commit(((Number)txtValue.getValue()).floatValue());
    else if (txtSensitivity!=null && TextField(txtSensitivity).equals(e.getSource()))
    {
      ((clParamAuto)param).setSensitivity(((Number)txtSensitivity.getValue()).floatValue());
      fireStateChanged();
    }
  }

  /**
   * Single write path for value edits from both spinners.
   */
  private void Commit(float value)
  {
    try {
      // A rejected value only warns the user; the refresh that follows puts the value the
      // parameter still holds back into the widgets.
      param.setInitialValue(value);
    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(
          SwingUtilities.getWindowAncestor(this),
          ex.getMessage(),
          ATVSTECentral.ApplicationName(), JOptionPane.WARNING_MESSAGE);
    }
    refresh();
    // Listeners are notified even when the value was rejected.
    fireStateChanged();
  }

  public void refresh()
  {
    // Saving the old flag lets refresh run inside another guarded call without clearing that
    // call's guard on exit.
    boolean wasDesign=design;
    design=true;

    // The same Float goes to both spinners, so switching mode never shows an outdated value.
    Float value=new Float(param.getInitialValue());
    txtValue.setValue(value);
    if (txtNote!=null) txtNote.setValue(value);
    if (lstGiver!=null) lstGiver.Refresh();
    if (lstShift!=null)
    {
      lstShift.setSelectedItem(((clParamAuto)param).getAutomationMode());
      lstAuto.refresh();
      txtSensitivity.setValue(new Float(((clParamAuto)param).getSensitivity()));
    }

    try  // the mode follows the param
    {
      // A set trigger giver takes precedence over the remembered value mode; withUpdate false
      // skips the trigger check and leaves the giver as it is.
      if (lstGiver!=null && ((itValuableFromTrigger)param).getTriggerValueGiver()!=null)
        ToggleModePanels("trigger", false);
      else
        ToggleModePanels(currentvaluemode==1 ? "note" : "value", false);
    }
    catch (Exception ex)
    {
      // Failures are logged rather than shown, so refresh itself never throws.
      ATVSTECentral.logger().log3.println("Cannot show the correct Mode panel because of "+ex.toString());
    }

    design=wasDesign;
    super.refresh();
  }
}
