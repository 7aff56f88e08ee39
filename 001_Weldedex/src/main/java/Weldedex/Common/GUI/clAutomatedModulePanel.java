/*
 * Parameter panel with a combo for choosing the automation message of an itAutomatable module,
 * labelled "Message to remap:". The constructor requires a non-null parent and module, builds the
 * combo from the parent's containing application, then refreshes it. setEnabled walks the panel
 * and its label recursively so nested components follow.
 */
package Weldedex.Common.GUI;

import Weldedex.Common.Compute.itAutomatable;
import Weldedex.Common.Misc.ATVSTECentral;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class clAutomatedModulePanel extends JPanel implements itParamPanel
{
    protected itAutomatable module;
    private itModulePanel parent;
    JLabel labAuto = new JLabel("Message to remap:");
    clComboMessageAutomation lstAuto;

    public clAutomatedModulePanel (itModulePanel parent, itAutomatable module)
    {
        super();
        if (module == null || parent == null)
            throw new NullPointerException("The parent and the module of a automation message panel cannot be null");
        this.module = module;
        this.parent = parent;
        try
        {
            jbInit();
        } catch (Exception ex)
        {
            // Setup errors are logged rather than thrown.
            ex.printStackTrace(ATVSTECentral.logger().log1);
        }
        refresh();

    }

    private void jbInit () throws Exception
    {
        lstAuto = new clComboMessageAutomation(parent.getContainingApplication(), module);
        // Fixes the width at 110 pixels while keeping the combo's own preferred height.
        lstAuto.setPreferredSize(new Dimension(110, lstAuto.getPreferredSize().height));
        add(lstAuto);
    }

    public JComponent getDataComponent ()
    {
        return this;
    }

    public JComponent getLabelComponent ()
    {
        return labAuto;
    }

    public void refresh ()
    {
        lstAuto.refresh();
    }

    public void setEnabled (boolean enable)
    {
        // labAuto is not added to this panel, so it is enabled separately.
        setEnabled(getDataComponent(), enable);
        setEnabled(getLabelComponent(), enable);
    }

    private void setEnabled (Component c, boolean enable)
    {
        if (c == null) return;
        // For this panel itself, super.setEnabled is used, because c.setEnabled would re-enter the
        // public override and recurse without end.
        if (!equals(c)) c.setEnabled(enable);
        else super.setEnabled(enable);
        if (c instanceof Container)
        {
            Component cs[] = ((Container) c).getComponents();
            for (int i = 0; i < cs.length; i++)
            {
                setEnabled(cs[i], enable);
            }
        }
    }

}
