/*
 * A strip for an itOutable module that shows a combo for choosing the output message and an Export
 * check box. When the module is itself an itOutMsg the combo is left out. refresh() re-reads the
 * module so the Export box shows its real exporting state and is enabled only when a message is
 * produced. Changes in the combo and failed export requests both lead back to refresh().
 */
package Weldedex.Common.GUI;

import Weldedex.Common.Compute.RegisteringException;
import Weldedex.Common.Compute.itOutMsg;
import Weldedex.Common.Compute.itOutable;
import Weldedex.Common.Misc.ATVSTECentral;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class clOutPanel
      extends JPanel
      implements ActionListener,
      PropertyChangeListener
{

  itModulePanel parent;

  itOutable module;

  Border border1=BorderFactory.createCompoundBorder(
      BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
      BorderFactory.createEmptyBorder(2, 2, 2, 2));
  JLabel labOut;
  clComboMessageOutput lstOut=null;
  boolean autoOut=false;
  JCheckBox chkExport;

  /**
   * Both arguments must be non-null or a NullPointerException is thrown; an exception from jbInit
   * is only printed, and refresh() still runs.
   */
  clOutPanel(itModulePanel parent, itOutable module)
  {
    super();
    if (parent!=null&&module!=null)
    {
      this.module=module;
      this.parent=parent;
      try {
        jbInit();
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
      refresh();
    }
    else
      throw new NullPointerException(
          "The parent and the module of a out panel cannot be null");
  }

  private void jbInit() throws Exception
  {
    // When autoOut is true, the label and the combo are never built, so lstOut stays null and
    // refresh() skips it.
    autoOut=module instanceof itOutMsg;

    if (!autoOut)
    {
      labOut=new JLabel("Produces:");
      add(labOut);
      lstOut=new clComboMessageOutput(parent.getContainingApplication(), module);
      labOut.setLabelFor(lstOut);
      add(lstOut);
      // A new combo value can change which message the module produces, so refresh() runs to
      // re-enable or disable Export.
      lstOut.addPropertyChangeListener("value", this);
    }

    chkExport=new JCheckBox("Export");
    chkExport.addActionListener(this);
    chkExport.setToolTipText("Exports produced messages");
    add(chkExport);
  }

  /**
   * A RegisteringException is reported in a dialog and then refresh() resets the check box to what
   * the module actually reports.
   */
  public void actionPerformed(ActionEvent e)
  {
    try {
      module.setExporting(chkExport.isSelected());
    }
    catch (RegisteringException ex) {
      JOptionPane.showConfirmDialog(
          this,
          ex.getMessage(),
          ATVSTECentral.ApplicationName(), JOptionPane.OK_CANCEL_OPTION);
      refresh();
    }
  }

  public void propertyChange(PropertyChangeEvent evt)
  {
    refresh();
  }

  public void refresh()
  {
    if (!autoOut)
      lstOut.refresh();

    itOutMsg out=module.getProducedMsg();
    // The listener is detached during setSelected so this programmatic change does not call
    // actionPerformed and setExporting again.
    chkExport.removeActionListener(this);
    chkExport.setSelected(module.isExporting());
    chkExport.addActionListener(this);
    chkExport.setEnabled(out!=null);
  }

  /**
   * Re-enabling calls refresh(), so Export goes back to disabled when the module produces no
   * message.
   */
  public void setEnabled(boolean enable)
  {
    Component c[]=getComponents();
    for (int i=0; i<c.length; i++)
      c[i].setEnabled(enable);

    if (enable)
      refresh();
  }
}
