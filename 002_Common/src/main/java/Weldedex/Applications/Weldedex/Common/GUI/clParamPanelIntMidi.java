/*
 * Extends the integer param panel for MIDI params so that the value editor and its label follow
 * the module's source message. jbInit builds the base panel without refreshing. For a param on
 * byte 2, it then replaces the manual value editor with a card panel that switches between that
 * editor and a controller combobox. refresh reads the source message and uses its status to pick
 * the label, the visible card and the automation controls. Picking a controller in the combobox
 * stores it as the param's initial value.
 */
package Weldedex.Applications.Weldedex.Common.GUI;

import Weldedex.Applications.Weldedex.Common.Compute.clParamMidiInt;
import Weldedex.Common.Compute.clMidiMsg;
import Weldedex.Common.Compute.clModuleAbstractMidiTool;
import Weldedex.Common.Compute.clParamAbstractInt;
import Weldedex.Common.Compute.clParamAuto;
import Weldedex.Common.GUI.clParamPanelBox;
import Weldedex.Common.GUI.clParamPanelInt;
import Weldedex.Common.GUI.itModulePanel;
import Weldedex.Common.Misc.ATVSTECentral;
import Weldedex.Zweegui.clComboBox;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;

import javax.sound.midi.ShortMessage;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel for the clParamInt.
 * This is an extended version of clParamPanelInt for clParamMidi.
 */

public class clParamPanelIntMidi extends clParamPanelInt
{
  public clParamPanelIntMidi(itModulePanel parent, clParamAbstractInt param, int allowedValueModes, int defaultValueMode)
  {
    super(parent,param,allowedValueModes,defaultValueMode);
  }


  /**
   * Delegates with refresh on, so subclasses can call jbInit(false) and refresh once after adding
   * their own parts.
   */
  protected void jbInit() throws Exception
  {
    jbInit(true);
    return;
  }

  /**
   * Both stay null unless the param is on byte 2; refresh only touches them in the byte 2 branch.
   */
  clComboBox lstCC;
  JComponent panValueCC,panCLCC;

  protected void jbInit(boolean withRefresh) throws Exception
  {
    // false defers the refresh until this class's extra panels exist.
    super.jbInit(false);

    if ( ((clParamMidiInt)param).getByte() == 2)
    {
      // No manual panel
      panCLValue.remove(panValueManual);

      // Then we build the extra CC panel
      int count = clMidiMsg.ControlNames.length;
      // One entry per controller name: the value is the index i and the label is cc2String(i), so
      // the selected item is the controller number itself.
      Integer[] values = new Integer[count];
      JLabel[] labels = new JLabel[count];
      for (int i=0;i<count;i++)
      {
        values[i] = i;
        labels[i] = new JLabel(clMidiMsg.cc2String(i));
      }
      lstCC = new clComboBox(values,labels);
      lstCC.addActionListener(this);
      SetStandardSize(lstCC,100);
      panValueCC = new clParamPanelBox(BoxLayout.X_AXIS);
      panValueCC.add(lstCC);


      // panValueManual becomes the "NOTE" card. A Swing component has a single parent, which is
      // why it was removed from panCLValue first. The card panel then fills the "MANUAL" slot of
      // panCLValue.
      panCLCC = new JPanel(new CardLayout());
      panCLCC.add(panValueManual,"NOTE");
      panCLCC.add(panValueCC,"CC");

      panCLValue.add(panCLCC,"MANUAL"); 
    }
    if (withRefresh) refresh();
  }


  /**
   * Notifies us whenever an event occurs.
   * If the event comes from the control combobox, the selected control becomes the initial value.
   * The event is then always passed on to the parent class for further processing.
   * @param e (java.awt.event.ActionEvent) The event to handle.
   */
  public void actionPerformed(ActionEvent e)
  {
    // Control combobox
    if (lstCC!=null && lstCC.equals(e.getSource())) param.setInitialValue(((Integer)lstCC.getSelectedItem()).intValue());

    super.actionPerformed(e);
    return;
  }


  public void refresh() 
  {
    super.refresh();
    // Only bytes 1 and 2 change the label; for any other byte the text from GetLabelString stays.
    int byteIndex = ((clParamMidiInt)param).getByte();
    String lab = GetLabelString(param);
    try
    {
      // If the module is not a MIDI tool or the source is not a clMidiMsg, the ClassCastException
      // is caught below and the default label stays.
      clMidiMsg source = (clMidiMsg)((clModuleAbstractMidiTool)param.module).getSource();
      if (source!=null && byteIndex == 1)
      {
        // On byte 1, a source with no note or with control change status makes the byte a
        // controller amount; otherwise it is a note volume.
        if (source.note()==clMidiMsg.PARAM_UNUSED || source.status()==ShortMessage.CONTROL_CHANGE) lab = ATVSTECentral.Descriptor().getParameterLabel("RemapperAmount")+":"; 
        else lab = ATVSTECentral.Descriptor().getParameterLabel("RemapperVolume")+":"; 
      }
      else if (source!=null && byteIndex == 2)
      {
        // On byte 2, a control change shows the controller combobox with the stored initial value
        // and hides the automation panel. It also leaves note mode for value mode without updating
        // the param, and turns automation shift off.
        if (source.status()==ShortMessage.CONTROL_CHANGE)
        {
          lab = ATVSTECentral.Descriptor().getParameterLabel("RemapperCC")+":";
          ((CardLayout)panCLCC.getLayout()).show(panCLCC,"CC");
          lstCC.setSelectedItem((int)param.getInitialValue());
          panAuto.setVisible(false);
          if ("note".equals(btnMode.getSelected()))
          {
            try {ToggleModePanels("value",false);}
            catch (Exception ex) {};
          }
          lstShift.setSelectedItem(clParamAuto.enAutomationMode.OFF);
        }
        else 
        { 
          // Any other status shows the manual note editor and brings the automation panel back.
          lab = ATVSTECentral.Descriptor().getParameterLabel("RemapperNote")+":";
          ((CardLayout)panCLCC.getLayout()).show(panCLCC,"NOTE");
          panAuto.setVisible(true); 
        }
      }
    }
    catch (ClassCastException ex) {};
    labValue.setText(lab);
  }
}
