/*
 * A boolean parameter editor that is a single check box carrying the parameter's caption as its
 * text, so it has no separate label component. Clicking writes the new value to the parameter, and
 * a rejected value puts the box back and shows a warning.
 */
package Weldedex.Common.GUI;

import Weldedex.Common.Compute.clParamBool;
import Weldedex.Common.Misc.ATVSTECentral;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class clParamPanelBool
    extends clParamPanelAbstract
    implements ActionListener
{

  JCheckBox chkParam=new JCheckBox();
  JLabel labParam=new JLabel();

  clParamPanelBool(itModulePanel parent, clParamBool p)
  {
    super(parent, p);
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace(ATVSTECentral.logger().log1);
    }
    refresh();
  }

  public void refresh()
  {
    super.refresh();
    // The box shows the parameter's initial boolean value, so any external change appears after
    // refresh().
    chkParam.setSelected( ( (clParamBool) param).getInitialBoolValue());
  }

  protected void jbInit() throws Exception
  {
    super.jbInit();
    // The caption lives on the check box, so labValue is dropped; clParamPanelAbstract.setEnabled
    // skips the null label component.
    this.labValue=null;

    chkParam.setText(GetLabelString(param,false));
    // The mnemonic is the first character of the caption.
    chkParam.setMnemonic(GetLabelString(param).charAt(0));

    chkParam.addActionListener(this);
    add(chkParam);
  }

  /**
   * On failure the box returns to the old value and a warning is shown; fireStateChanged runs in
   * both cases.
   */
  public void actionPerformed(ActionEvent e)
  {
    boolean oldValue=((clParamBool)param).getInitialBoolValue();

    try {
      ( (clParamBool) param).setInitialValue(chkParam.isSelected());
    }
    catch (Exception ex) {
      chkParam.setSelected(oldValue);
      JOptionPane.showMessageDialog(
          SwingUtilities.getWindowAncestor(this),
          ex.getMessage(),
          ATVSTECentral.ApplicationName(), JOptionPane.WARNING_MESSAGE);
    }
    fireStateChanged();
  }
  public JComponent getLabelComponent() { return null; }
}
