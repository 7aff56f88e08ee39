/*
 * Supplies the module panel for remapper modules. The constructor rejects any module that is not a
 * clModuleMidiRemapper. Param panels are chosen by param name: the note, channel and volume params
 * get a panel whose value can come from the incoming message, and every other param falls back to
 * the default panel.
 */
package Weldedex.Applications.Weldedex.Common.GUI;

import Weldedex.Applications.Weldedex.Common.Compute.clModuleMidiRemapper;
import Weldedex.Applications.Weldedex.Common.Compute.clParamMidiInt;
import Weldedex.Common.Compute.clModuleAbstract;
import Weldedex.Common.Compute.clParamAbstract;
import Weldedex.Common.GUI.DefaultModulePanel;
import Weldedex.Common.GUI.clParamPanelAbstract;
import Weldedex.Common.GUI.itWeldedexGUI;

/**
 * The clModulePanel for Remapper modules.
 */

public class clModulePanelMidiRemapper extends DefaultModulePanel
{
  public clModulePanelMidiRemapper(itWeldedexGUI parent, clModuleAbstract module) throws IllegalArgumentException
  {
    super(parent,module);
    // The type check runs after super(...) because Java requires the super call first, so a wrong
    // module fails only after the base panel is built.
    if (!(module instanceof clModuleMidiRemapper)) throw new IllegalArgumentException("Only clModuleMidiRemapper can be used with clModulePanelMidiRemapper");
    return;
  }
  
  /**
   * Builds a panel for params. The Remapper note, channel and volume params get a panel that can take its value from the message.
   */
  protected clParamPanelAbstract CreateParamPanel(clParamAbstract param) 
  {
    clParamPanelAbstract panel = null;
    // The two trailing ints are passed on as allowed and default value modes (3 and 1 for the
    // note, 2 and 2 for channel and volume). The cast assumes params with these names are
    // clParamMidiInt.
    if ("RemapperNote".equals(param.getName())) panel = new clParamPanelIntMidiFromMessage(this,(clParamMidiInt)param,3,1);
    else if ("RemapperChannel".equals(param.getName())) panel = new clParamPanelIntMidiFromMessage(this,(clParamMidiInt)param,2,2);
    else if ("RemapperVolume".equals(param.getName())) panel = new clParamPanelIntMidiFromMessage(this,(clParamMidiInt)param,2,2);
    else panel = super.CreateParamPanel(param);
    return panel;
  }

  protected void refresh()
  {
    super.refresh();
    // panTrig is refreshed after the base refresh, and only when it exists.
    if (panTrig!=null) panTrig.refresh();
  }
}
