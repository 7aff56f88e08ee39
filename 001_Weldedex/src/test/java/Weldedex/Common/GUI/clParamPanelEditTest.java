/*
 * Opens the editor on a piano, an LFO and a MIDI remapper, and checks that edits made through
 * their parameter panels reach the parameters. setUp collects the tab panels in order, and panel()
 * asserts that panel i shows module i before it looks up a parameter's panel by name. The static
 * find helper walks a Swing tree and is also used by clComboMessageTest. Tests that change
 * process-wide state, the icon creator or the default locale, restore it in a finally block.
 */
package Weldedex.Common.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import Weldedex.Applications.Weldedex.Common.Compute.ATVSTE;
import Weldedex.Applications.Weldedex.Common.Compute.clModuleConstructor;
import Weldedex.Applications.Weldedex.Common.Compute.clParamMidiInt;
import Weldedex.Applications.Weldedex.Common.GUI.ATVSTEGUI;
import Weldedex.Common.Compute.DefaultModuleConstructor;
import Weldedex.Common.Compute.GenericException;
import Weldedex.Common.Compute.clMidiMsg;
import Weldedex.Common.Compute.clMidiMsgFull;
import Weldedex.Common.Compute.clMidiMsgReceivable;
import Weldedex.Common.Compute.clModuleAbstract;
import Weldedex.Common.Compute.clModuleAbstractMidiTool;
import Weldedex.Common.Compute.clModuleAbstractTriggerable;
import Weldedex.Common.Compute.clParamAbstractInt;
import Weldedex.Common.Compute.clParamAuto;
import Weldedex.Common.Compute.itMidiProducer;
import Weldedex.Common.Compute.itReceivableAtRuntime;
import Weldedex.Common.Compute.itValueGiver;
import Weldedex.Common.Misc.ATVSTECentral;
import Weldedex.Common.Misc.itIconCreator;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFormattedTextField.AbstractFormatter;
import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatterFactory;

import org.junit.Before;
import org.junit.Test;

/**
 * Edits through the parameter panels that the editor builds for real modules reach the parameters.
 */
public class clParamPanelEditTest
{
  private ATVSTE app;
  private DefaultWeldedexGUI gui;
  /**
   * Modules in the order they were added: 0 piano, 1 LFO, 2 MIDI remapper.
   */
  private final List<clModuleAbstract> modules = new ArrayList<clModuleAbstract>();
  /**
   * Tab panels in tab order, expected to line up with modules by index.
   */
  private final List<DefaultModulePanel> panels = new ArrayList<DefaultModulePanel>();

  /** Opens the editor on a piano, an LFO and a MIDI remapper */
  @Before
  public void setUp() throws Exception
  {
    app = new ATVSTE(0);
    app.NewEnsemble();
    modules.add(app.modules().add(clModuleConstructor.MODULEPIANO));
    modules.add(app.modules().add(DefaultModuleConstructor.MODULELFO));
    modules.add(app.modules().add(clModuleConstructor.MODULEMIDIREMAPPER));
    JFrame frame = new JFrame();
    DefaultWeldedexGUI[] gui = new DefaultWeldedexGUI[1];
    SwingUtilities.invokeAndWait(() -> gui[0] = new ATVSTEGUI(frame, app));
    this.gui = gui[0];
    // the GUI shows the ensemble's modules in a later Swing call
    SwingUtilities.invokeAndWait(() -> {
      for (int i = 0; i < gui[0].tabPanel.getPanelTabCount(); i++) panels.add(gui[0].tabPanel.getPanelAt(i));
      // The panels are kept after the frame is disposed; the tests drive their controls directly.
      frame.dispose();
    });
  }

  private clParamPanelAbstract panel(int module, String param)
  {
    // Guards the index match between tabs and modules before the parameter panel is fetched by its
    // name.
    assertSame(modules.get(module), panels.get(module).getModule());
    return panels.get(module).getParamPanels().get(param);
  }

  /** The first component of this class in the tree of c */
  static <T> T find(Component c, Class<T> type)
  {
    // Depth-first and pre-order: c itself is returned if it matches, then each child subtree is
    // searched in order; null if nothing matches.
    if (type.isInstance(c)) return type.cast(c);
    if (c instanceof Container)
      for (Component child : ((Container) c).getComponents())
      {
        T found = find(child, type);
        if (found != null) return found;
      }
    return null;
  }

  @Test
  public void testNumberNoteAndChannelEditsReachTheParameters() throws Exception
  {
    clParamPanelInt volume = (clParamPanelInt) panel(0, "PianoVolume");
    clParamPanelInt note = (clParamPanelInt) panel(0, "PianoNote");
    clParamPanelChannel channel = (clParamPanelChannel) panel(0, "PianoChannel");
    SwingUtilities.invokeAndWait(() -> {
      volume.txtValue.setValue(90f);
      ((JComboBox) note.txtNote.getEditor()).setSelectedItem(64f);
      channel.lstChannel.setSelectedItem(9);
    });
    assertEquals(90f, volume.param.getInitialValue(), 0f);
    assertEquals(64f, note.param.getInitialValue(), 0f);
    assertEquals(9f, channel.param.getInitialValue(), 0f);
    // The selection is also read back through the note field's own value.
    assertEquals(64f, note.txtNote.getValue());
  }

  @Test
  public void testModeButtonTakesTheValueFromTheTriggerAndBack() throws Exception
  {
    // A trigger must be set before refresh, or switching the mode to trigger fails (see
    // testTriggerModeNeedsATrigger).
    clMidiMsgReceivable noteOn = new clMidiMsgReceivable(144, -128, -128, 0);
    ((clModuleAbstractTriggerable) modules.get(0)).setTriggerMessage(noteOn);
    clParamPanelInt volume = (clParamPanelInt) panel(0, "PianoVolume");
    clParamAbstractInt param = volume.param;
    SwingUtilities.invokeAndWait(() -> {
      volume.refresh();
      volume.btnMode.doClick(); // value -> trigger
      assertEquals("trigger", volume.btnMode.getSelected());
      // Index 1 of the giver combo is expected to be the trigger's first value giver, as the
      // assertion after this Swing call checks.
      find(volume, clComboGiver.class).setSelectedIndex(1);
    });
    assertSame(noteOn.getTriggerValueGivers()[0], param.getTriggerValueGiver());
    SwingUtilities.invokeAndWait(() -> volume.btnMode.doClick()); // trigger -> value
    assertEquals("value", volume.btnMode.getSelected());
    // Going back to value mode clears the parameter's trigger value giver.
    assertNull(param.getTriggerValueGiver());
  }

  @Test
  public void testTriggerModeNeedsATrigger() throws Exception
  {
    clParamPanelInt volume = (clParamPanelInt) panel(0, "PianoVolume");
    try {
      // Without a trigger the switch throws GenericException and the button stays on "value".
      volume.ToggleModePanels("trigger", true);
      fail("trigger mode without a trigger");
    }
    catch (GenericException ex) {}
    assertEquals("value", volume.btnMode.getSelected());
  }

  @Test
  public void testAutomationModeReachesTheParameter() throws Exception
  {
    clParamPanelInt volume = (clParamPanelInt) panel(0, "PianoVolume");
    SwingUtilities.invokeAndWait(() -> volume.lstShift.setSelectedItem(clParamAuto.enAutomationMode.STRETCH));
    assertEquals(clParamAuto.enAutomationMode.STRETCH, ((clParamAuto) volume.param).getAutomationMode());
  }

  @Test
  public void testMidiMessageListedForAutomationGivesItsValueAndIsSaved() throws Exception
  {
    clMidiMsg noteValue = new clMidiMsg(144, 100, -130, 0); // its note gives the value
    gui.addKnowMidiMsg(noteValue);
    itValueGiver giver = null;
    // giver stays null if the message is not listed among the automations, and then the lines
    // below fail.
    for (DefaultNode<itValueGiver> node : gui.ListAutomationsMsgs())
      if (node instanceof MessageNode && noteValue.equals(((MessageNode<itValueGiver>) node).message)) giver = ((MessageNode<itValueGiver>) node).message;
    ((clParamAuto) panel(0, "PianoVolume").param).setAutomationMessage(giver);
    ((itReceivableAtRuntime) giver)._informHasBeenReceived(0, new clMidiMsgFull(144, 100, 64, 0));
    assertEquals(64f, giver._getValue(0), 0f);
    byte[][] chunk = new byte[1][];
    // Export then reopen must load without warnings, so the automation message is saved in a form
    // the loader can resolve.
    app.getCurrentEnsemble().Export(chunk, false);
    app.OpenEnsemble(chunk[0], chunk[0].length, false);
    assertFalse(app.getCurrentEnsemble().getLoadWarnings().toString(), app.getCurrentEnsemble().isLoadedWithWarnings());
  }

  @Test
  public void testMessageModeOfTheRemapper() throws Exception
  {
    clParamPanelInt channel = (clParamPanelInt) panel(2, "RemapperChannel");
    clParamMidiInt param = (clParamMidiInt) channel.param;
    ((clModuleAbstractMidiTool) modules.get(2)).setSource((itMidiProducer) modules.get(0)); // remaps the piano
    SwingUtilities.invokeAndWait(() -> {
      channel.refresh();
      assertEquals("message", channel.btnMode.getSelected());
      channel.btnMode.doClick(); // message -> value
    });
    assertEquals(false, param.isFromMessage());
  }

  @Test
  public void testListChoiceAndFormFactorReachTheParametersAndTheIconsFollowTheForm() throws Exception
  {
    clParamPanelList form = (clParamPanelList) panel(1, "LFOForm");
    clParamPanelLFOFormFactor factor = (clParamPanelLFOFormFactor) panel(1, "LFOFFactor");
    // -3 set on the slider must reach the form factor parameter as -3.
    SwingUtilities.invokeAndWait(() -> find(factor, JSlider.class).setValue(-3));
    assertEquals(-3f, factor.param.getInitialValue(), 0f);
    itIconCreator icons = ATVSTECentral.IconCreator();
    // Each icon is made with the requested name as its description, so the test can read which
    // image file was chosen.
    ATVSTECentral.setIconCreator(name -> new ImageIcon(new byte[0], name));
    try {
      SwingUtilities.invokeAndWait(() -> form.lstValue.setSelectedItem(2f));
      assertEquals(2f, form.param.getInitialValue(), 0f);
      // With form 2 the min icon is the one named here; with form 1 below, the max icon is
      // removed.
      assertEquals("formsqa-.png", ((ImageIcon) factor.icoMin.getIcon()).getDescription());
      SwingUtilities.invokeAndWait(() -> form.lstValue.setSelectedItem(1f));
      assertNull(factor.icoMax.getIcon());
    }
    finally {
      ATVSTECentral.setIconCreator(icons);
    }
  }

  @Test
  public void testPercentTypedWithOrWithoutSpaceInTheLocaleFormat() throws Exception
  {
    clParamAbstractInt phase = (clParamAbstractInt) panel(1, "LFOPhase").param;
    Locale locale = Locale.getDefault();
    try {
      for (Locale l : new Locale[] {Locale.US, Locale.FRANCE}) {
        Locale.setDefault(l);
        // Each panel is built after its locale is set, so its formatter is made under that locale.
        clParamPanelPercent percent = new clParamPanelPercent(panels.get(1), phase);
        JFormattedTextField text = ((JSpinner.DefaultEditor) percent.txtValue.getEditor()).getTextField();
        AbstractFormatter typing = ((DefaultFormatterFactory) text.getFormatterFactory()).getEditFormatter();
        // Each input, with the percent sign glued, spaced or left out, must parse as 25 %, i.e.
        // 0.25f.
        for (String typed : new String[] {"25%", "25 %", "25"})
          assertEquals(l + " " + typed, 0.25f, typing.stringToValue(typed));
      }
    }
    finally {
      Locale.setDefault(locale);
    }
  }
}
