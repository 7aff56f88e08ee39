/*
 * Adds a "message" value mode to the MIDI int panel, in which the param takes its value from the
 * incoming message instead of a set value. jbInit adds a combobox card under "MESSAGE" and a
 * mode-button choice that switches to it. ToggleModePanels shows that card and, when asked, stores
 * the from-message flag on the param. refresh restores message mode from that flag and selects the
 * combobox entry that matches the byte the param reads.
 */
package Weldedex.Applications.Weldedex.Common.GUI;

import Weldedex.Applications.Weldedex.Common.Compute.clParamMidiInt;
import Weldedex.Common.Compute.clMidiMsg;
import Weldedex.Common.Compute.clModuleAbstractMidiTool;
import Weldedex.Common.GUI.clParamPanelBox;
import Weldedex.Common.GUI.itModulePanel;
import Weldedex.Common.Misc.ATVSTECentral;
import Weldedex.Zweegui.clComboBox;
import Weldedex.Zweegui.clMultipleToggleButtonOption;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;

import javax.sound.midi.ShortMessage;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A panel for the clParamInt.
 * This is an extended version of clParamPanelIntMidi whose value can be taken from the message.
 */

class clParamPanelIntMidiFromMessage extends clParamPanelIntMidi
{
  public clParamPanelIntMidiFromMessage(itModulePanel parent, clParamMidiInt param, int allowedValueModes, int defaultValueMode)
  {
    super(parent,param,allowedValueModes,defaultValueMode);
  }


  /**
   * Delegates with refresh on; the parent's jbInit(false) chain builds everything first.
   */
  protected void jbInit() throws Exception
  {
    jbInit(true);
    return;
  }

  /**
   * Display-only: it has no listener, and refresh alone sets its selection.
   */
  clComboBox lstPseudoTGV;

  protected void jbInit(boolean withRefresh) throws Exception
  {
    super.jbInit(false);

    // Pseudo - TGV
    JComponent panMessage = new clParamPanelBox();
    // The value and label arrays are paired by index: -1 shows "--", and the values 1, 0, 3 and 2
    // take their labels from getValueGiverDescription of the same value. refresh selects by value,
    // so only the values, not their order, must match what refresh computes.
    final Integer[] values = new Integer[5];
    final JLabel[] labels = new JLabel[5];
    values[0]=-1;
    labels[0] = new JLabel("--");
    values[1]=1;
    labels[1] = new JLabel(ATVSTECentral.Descriptor().getValueGiverDescription(1));
    values[2]=0;
    labels[2] = new JLabel(ATVSTECentral.Descriptor().getValueGiverDescription(0));
    values[3]=3;
    labels[3] = new JLabel(ATVSTECentral.Descriptor().getValueGiverDescription(3));
    values[4]=2;
    labels[4] = new JLabel(ATVSTECentral.Descriptor().getValueGiverDescription(2));
    lstPseudoTGV = new clComboBox(values,labels);
    panMessage.add(lstPseudoTGV);
    SetStandardSize(lstPseudoTGV,NORMAL);
    panCLValue.add(panMessage,"MESSAGE"); 

    // A toggle button for the message mode
    ImageIcon icon = ATVSTECentral.IconCreator().createIcon("modetrigger.png");
    // Choosing this option switches to message mode and sets the param flag (withUpdate true).
    // refresh switches without writing to the param.
    btnMode.addChoice(new clMultipleToggleButtonOption("message",icon,"Use message value")
      {
        public void choiceSelected(ActionEvent e)  throws Exception { ToggleModePanels("message",true); }
      }
    );
  }

  public void refresh() 
  {
    super.refresh();
    // withUpdate false only restores the view from the stored flag. A failure is logged rather
    // than thrown, so the rest of refresh still runs.
    try {if (((clParamMidiInt)param).isFromMessage()) ToggleModePanels("message",false);}
    catch (Exception ex)
    {
        ATVSTECentral.logger().log3.println("Cannot show the correct Mode panel because of "+ex.toString());
    }
    int byteIndex = ((clParamMidiInt)param).getByte();
    try
    {
      clMidiMsg source = (clMidiMsg)((clModuleAbstractMidiTool)param.module).getSource();
      // The selection is derived from the byte index. A byte the source leaves unused gives -1
      // ("--"). Byte 1 gives 0 when the source has no note or is a control change, and 1
      // otherwise. Other bytes keep their own index. For example, a control change source with
      // byte 1 selects 0. If a cast fails, the raw byte index is selected.
      if (source!=null && source.get(byteIndex)==clMidiMsg.PARAM_UNUSED) byteIndex = -1;
      else if (source!=null && byteIndex == 1)
      {
        if (source.note()==clMidiMsg.PARAM_UNUSED || source.status()==ShortMessage.CONTROL_CHANGE) byteIndex = 0; 
        else byteIndex = 1;
      }
    }
    catch (ClassCastException ex) {};
    lstPseudoTGV.setSelectedItem(byteIndex);
  }

  protected void ToggleModePanels(String mode, boolean withUpdate) throws Exception
  {
    super.ToggleModePanels(mode,withUpdate);
    if ("message".equals(mode))
    {
      // -1 marks that none of the base value modes is current. The data card returns to "NORMAL"
      // and the value card shows the message combobox.
      currentvaluemode = -1;
      ((CardLayout)panCLData.getLayout()).show(panCLData,"NORMAL");
      ((CardLayout)panCLValue.getLayout()).show(panCLValue,"MESSAGE");
      if (withUpdate) { ((clParamMidiInt)param).setFromMessage(true); }

    }
    else if (withUpdate) { ((clParamMidiInt)param).setFromMessage(false); }
  }
 
  public void setEnabled(boolean enable)
  {
    super.setEnabled(enable);
    // The combobox is disabled whatever enable is; it only displays the value refresh chose.
    lstPseudoTGV.setEnabled(false);
  }

}
