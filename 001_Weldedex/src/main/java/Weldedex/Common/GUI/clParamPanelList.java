/*
 * Builds a single combo from the parameter's permitted values and keeps the combo and the
 * parameter in step in both directions. refresh selects the parameter's current value while the
 * combo's listener is detached, so only user choices reach actionPerformed, which writes the
 * choice to the parameter and notifies listeners. A rejected choice is reported in a dialog and
 * the combo is reset to the value the parameter still holds.
 */
package Weldedex.Common.GUI;

import Weldedex.Common.Compute.clParamList;
import Weldedex.Common.Misc.ATVSTECentral;
import Weldedex.Zweegui.clComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Editor of a clParamList: one combo over its permitted values.
 */
public class clParamPanelList
    extends clParamPanelAbstract
    implements ActionListener
{
  protected clComboBox lstValue;
  private JLabel[] labels;

  public clParamPanelList(itModulePanel parent, clParamList p)
  {
    this(parent, p, null);
  }

  /**
   * @param labels The labels of the permitted values, in their order (numbers if null)
   */
  public clParamPanelList(itModulePanel parent, clParamList p, JLabel[] labels)
  {
    super(parent, p);
    // Stored before jbInit, which reads it to build the combo.
    this.labels=labels;
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace(ATVSTECentral.logger().log1);
    }
    refresh();
  }

  protected void jbInit() throws Exception
  {
    jbInit(true);
  }

  protected void jbInit(boolean withRefresh) throws Exception
  {
    super.jbInit();

    // The combo's items are the permitted values themselves, so a selected item can be written
    // back as a float.
    float[] values=((clParamList)param).getPermittedValues();
    lstValue=(labels!=null ? new clComboBox(values, labels) : new clComboBox(values));
    SetStandardSize(lstValue, NORMAL);
    labValue.setLabelFor(lstValue);
    lstValue.addActionListener(this);
    add(lstValue);

    if (withRefresh) refresh();
  }

  public void refresh()
  {
    super.refresh();
    // Detaching the listener keeps this programmatic selection from being written back as a user
    // edit.
    lstValue.removeActionListener(this);
    lstValue.setSelectedItem(new Float(param.getInitialValue()));
    lstValue.addActionListener(this);
  }

  public void actionPerformed(ActionEvent e)
  {
    if (!lstValue.equals(e.getSource())) return;

    try {
      param.setInitialValue(((Number)lstValue.getSelectedItem()).floatValue());
    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(
          SwingUtilities.getWindowAncestor(this),
          ex.getMessage(),
          ATVSTECentral.ApplicationName(), JOptionPane.WARNING_MESSAGE);
      // Puts the combo back on the value the parameter kept.
      refresh();
    }
    // Listeners are notified after a failure too.
    fireStateChanged();
  }
}
