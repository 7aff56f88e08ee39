/*
 * An integer parameter editor whose manual value area holds a combo of channel numbers instead.
 * The items hold the zero-based values from the parameter's minimum to its maximum but display
 * them one higher. Choosing an item writes it as the parameter's initial value and notifies change
 * listeners.
 */
package Weldedex.Common.GUI;

import Weldedex.Common.Compute.clParamAbstractInt;
import Weldedex.Common.Misc.ATVSTECentral;
import Weldedex.Zweegui.clComboBox;
import Weldedex.Zweegui.clComboBoxModel;

import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class clParamPanelChannel
    extends clParamPanelInt
{
  protected clComboBox lstChannel=new clComboBox();

  public clParamPanelChannel(itModulePanel parent, clParamAbstractInt p)
  {
    super(parent, p, false);
    param=p;

    // While design is true, actionPerformed returns at once, so events raised while building and
    // refreshing the combo do not write the parameter.
    design=true;
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace(ATVSTECentral.logger().log1);
    }
    design=false;
  }

  protected void jbInit() throws Exception
  {
    super.jbInit(false);

    panValueManual.removeAll();

    // One item per whole value from min to max inclusive; for example, min 0 and max 3 give values
    // 0 to 3 labelled "1" to "4".
    int min=(int)param.getMin(), max=(int)param.getMax();
    Integer[] arrInt=new Integer[max-min+1];
    JLabel[] arrStr=new JLabel[max-min+1];
    for (int i=min; i<=max; i++)
    {
      arrInt[i-min]=new Integer(i);
      arrStr[i-min]=new JLabel(Integer.toString(i+1));
    }

    lstChannel.setModel(new clComboBoxModel(arrInt, arrStr));
    lstChannel.addActionListener(this);
    SetStandardSize(lstChannel,NORMAL);
    panValueManual.add(lstChannel);

    refresh();
  }

  public void refresh()
  {
    super.refresh();
    // The initial value is floored to an int to match an Integer item; for example 2.7 selects the
    // item holding 2, shown as "3".
    lstChannel.setSelectedItem(new Integer((int) Math.floor(param.getInitialValue())));
  }

  public void actionPerformed(ActionEvent e)
  {
    if (design) return;

    // The superclass handles events from its own components first; only events from the combo are
    // handled below.
    super.actionPerformed(e);

    if (lstChannel.equals(e.getSource()))
    {
      float v=((Number)lstChannel.getSelectedItem()).floatValue();
      try {
        param.setInitialValue(v);
      }
      catch (Exception ex)
      {
        JOptionPane.showMessageDialog(
            SwingUtilities.getWindowAncestor(this),
            ex.getMessage(),
            ATVSTECentral.ApplicationName(), JOptionPane.WARNING_MESSAGE);
        // A rejected value is reported in a warning, and the method returns without notifying
        // change listeners.
        return;
      }
      fireStateChanged();
    }
  }
}
