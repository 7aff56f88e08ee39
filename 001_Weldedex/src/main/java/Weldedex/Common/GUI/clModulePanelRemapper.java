/*
 * A module panel that groups the four Remap parameters into a small grid of their own and lists
 * every other parameter in the usual way. A value-tool source panel comes first, the remapper grid
 * sits at row 1 of panParam, and regular parameters follow from position 2. Every parameter panel,
 * whether in the grid or the list, is registered in ParamPanels by name.
 */
package Weldedex.Common.GUI;

import Weldedex.Common.Compute.clModuleAbstract;
import Weldedex.Common.Compute.clModuleAbstractValueTool;
import Weldedex.Common.Compute.clParamAbstract;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

public class clModulePanelRemapper
    extends DefaultModulePanel
{
  GridBagLayout gridLayout1;
  GridBagConstraints gcRemapper;
  JPanel panRemapper;
  itParamPanel panSource;

  public clModulePanelRemapper(itWeldedexGUI parent, clModuleAbstract module)
      throws IllegalArgumentException
  {
    super(parent, module);
  }

  protected void jbInit() throws Exception
  {
    gridLayout1=new GridBagLayout();
    gcRemapper=new GridBagConstraints();
    gcRemapper.anchor=GridBagConstraints.CENTER;
    gcRemapper.fill=GridBagConstraints.HORIZONTAL;
    panRemapper=new JPanel(gridLayout1);

    super.jbInit();

    gc.gridwidth=2;
    gc.gridx=0;
    gc.gridy=1;
    // The anchor is centred only for the remapper grid and then restored, so rows placed later
    // keep the base class anchor.
    int anchorBefore=gc.anchor;
    gc.anchor=GridBagConstraints.CENTER;
    panParam.add(panRemapper, gc);
    gc.anchor=anchorBefore;
  }

  public void DesignPanel_Specific()
  {
    // The cast requires the module to be a clModuleAbstractValueTool, otherwise a
    // ClassCastException is thrown; the source panel takes position 0.
    panSource=new clValueToolSourcePanel(this, (clModuleAbstractValueTool) module);
    addParamToPanel(panSource, 0);

    // Regular parameters continue from position 2, after the source panel at 0 and the remapper
    // grid placed at row 1 in jbInit.
    posInPanParam=2;
    int i=0;
    clParamAbstract[] params=module.Params();
    for (i=0; i<params.length; i++)
    {
      clParamPanelAbstract pp=CreateParamPanel(params[i]);
      if (pp!=null)
      {
        boolean isRemapper=false;

        // Max values go on grid row 0 and Min values on row 1; inputs use columns 0 and 1, outputs
        // columns 2 and 3. The data component is placed in the odd column and its label one column
        // to the left. For example, RemapMinOut puts its data at (3,1) and its label at (2,1).
        if (params[i].getName().equals("RemapMaxIn"))
        {
          gcRemapper.gridx=1; gcRemapper.gridy=0;
          isRemapper=true;
        }
        else if (params[i].getName().equals("RemapMinIn"))
        {
          gcRemapper.gridx=1; gcRemapper.gridy=1;
          isRemapper=true;
        }
        else if (params[i].getName().equals("RemapMaxOut"))
        {
          gcRemapper.gridx=3; gcRemapper.gridy=0;
          isRemapper=true;
        }
        else if (params[i].getName().equals("RemapMinOut"))
        {
          gcRemapper.gridx=3; gcRemapper.gridy=1;
          isRemapper=true;
        }

        if (isRemapper)
        {
          panRemapper.add(pp.getDataComponent(), gcRemapper);
          gcRemapper.gridx=gcRemapper.gridx-1;
          panRemapper.add(pp.getLabelComponent(), gcRemapper);
        }
        else addParamToPanel(pp);
        ParamPanels.put(params[i].getName(), pp);
      }
    }
  }

  public void refresh()
  {
    super.refresh();
    if (panSource!=null) panSource.refresh();
  }

  public void setEnabled(boolean enable)
  {
    super.setEnabled(enable);
    panSource.setEnabled(enable);
  }
}
