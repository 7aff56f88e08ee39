/*
 * Tests the message combo that the editor builds for a piano's trigger, the MIDI editor dialog it
 * opens, an in-place editable displayer and an information panel's refresh timer. setUp makes an
 * ensemble whose piano is triggered by a note-on, builds the GUI on the Swing thread and finds the
 * trigger combo in the first tab. Tests that open the editor expect the dialog to be owned by the
 * frame and visible within the same Swing call as the button click. tearDown disposes every window
 * the frame owns, so editors opened by a test are closed too.
 */
package Weldedex.Common.GUI;

import static Weldedex.Common.GUI.clParamPanelEditTest.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Weldedex.Applications.Weldedex.Common.Compute.ATVSTE;
import Weldedex.Applications.Weldedex.Common.Compute.clModuleConstructor;
import Weldedex.Applications.Weldedex.Common.GUI.ATVSTEGUI;
import Weldedex.Common.Compute.clMidiMsgReceivable;
import Weldedex.Common.Compute.clModuleAbstractTriggerable;
import Weldedex.Common.Misc.MidiLearn;
import Weldedex.Zweegui.clDialog;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicArrowButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The message combos and their editors, as the editor builds them for a piano's trigger.
 */
public class clComboMessageTest
{
  private JFrame frame;
  /**
   * Set in setUp on the Swing thread; each test reads or drives it from there.
   */
  private clComboMessageTrigger trigger;

  /** Opens the editor on a piano triggered by a note on */
  @Before
  public void setUp() throws Exception
  {
    ATVSTE app = new ATVSTE(0);
    app.NewEnsemble();
    clModuleAbstractTriggerable piano = (clModuleAbstractTriggerable) app.modules().add(clModuleConstructor.MODULEPIANO);
    // Same status and -128 values as the NOTE_ONS trigger used in the host tests, so the piano has
    // a trigger before its panel is built.
    piano.setTriggerMessage(new clMidiMsgReceivable(144, -128, -128, 0));
    frame = new JFrame();
    // A one-element array carries the GUI out of the lambda, which cannot assign a local variable.
    DefaultWeldedexGUI[] gui = new DefaultWeldedexGUI[1];
    SwingUtilities.invokeAndWait(() -> gui[0] = new ATVSTEGUI(frame, app));
    // Tab 0 holds the piano's panel, since the piano is the only module added.
    SwingUtilities.invokeAndWait(() -> trigger = find(gui[0].tabPanel.getPanelAt(0), clComboMessageTrigger.class));
  }

  @After
  public void tearDown() throws Exception
  {
    // Owned windows are disposed before the frame, so an editor left open by a test does not
    // outlive it.
    SwingUtilities.invokeAndWait(() -> { for (Window w : frame.getOwnedWindows()) w.dispose(); frame.dispose(); });
  }

  /**
   * The external editor button is the combo's direct child arrow pointing EAST; null if there is
   * none, so callers would fail on it.
   */
  private BasicArrowButton externalEditorButton()
  {
    for (Component c : trigger.getComponents())
      if (c instanceof BasicArrowButton && ((BasicArrowButton) c).getDirection() == BasicArrowButton.EAST) return (BasicArrowButton) c;
    return null;
  }

  /** Opens the trigger's MIDI editor with the combo's button */
  private clDialog openEditor() throws Exception
  {
    // Clicking and searching in one Swing call finds the dialog right after the click; if several
    // are visible the last one listed wins, and null is returned if none shows.
    clDialog[] editor = new clDialog[1];
    SwingUtilities.invokeAndWait(() -> {
      externalEditorButton().doClick();
      for (Window w : frame.getOwnedWindows())
        if (w instanceof clDialog && w.isVisible()) editor[0] = (clDialog) w;
    });
    return editor[0];
  }

  @Test
  public void testDisabledComboDisablesItsEditorButton() throws Exception
  {
    // The combo's enabled state must reach its editor button both ways: off, then back on.
    SwingUtilities.invokeAndWait(() -> trigger.setEnabled(false));
    assertFalse(externalEditorButton().isEnabled());
    SwingUtilities.invokeAndWait(() -> trigger.setEnabled(true));
    assertTrue(externalEditorButton().isEnabled());
  }

  @Test
  public void testEscapeInTheEditorOfAMessageCancelsIt() throws Exception
  {
    clDialog editor = openEditor();
    AtomicInteger cancels = new AtomicInteger();
    // Counts "cancel" property changes so the test can require exactly one.
    editor.addPropertyChangeListener("cancel", e -> cancels.incrementAndGet());
    // The key handler is called directly rather than through the focus system, with no modifiers
    // and no key char.
    SwingUtilities.invokeAndWait(() -> editor.keyPressed(new KeyEvent(editor, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED)));
    assertFalse(editor.isVisible());
    assertEquals(1, cancels.get());
  }

  @Test
  public void testLearnedMessageIsShownFromTheSwingThreadOnly() throws Exception
  {
    clDialog editor = openEditor();
    AtomicInteger offSwing = new AtomicInteger();
    // Counts action events on the editor's first combo that arrive off the event dispatch thread.
    find(editor, JComboBox.class).addActionListener(e -> { if (!SwingUtilities.isEventDispatchThread()) offSwing.incrementAndGet(); });
    clMidiMsgReceivable learned = new clMidiMsgReceivable(144, 100, 60, 0);
    SwingUtilities.invokeAndWait(() -> ((MidiLearn.MidiLearner) editor).informNewLearnedMessage(learned));
    Thread.sleep(800); // the editor shows the message again after a delay
    // An empty Swing call runs after any events queued during the sleep, so the checks below see
    // them.
    SwingUtilities.invokeAndWait(() -> {});
    assertEquals(0, offSwing.get());
    // 144 is the status of the learned message, so the combo shows its status.
    assertEquals(144, find(editor, JComboBox.class).getSelectedItem());
  }

  @Test
  public void testInPlaceEditableDisplayerCreatesTheMessageInPlace() throws Exception
  {
    SwingUtilities.invokeAndWait(() -> {
      clComboMessage<String> combo = new clComboMessage<String>() {{
        // The raw Class cast lets the generic displayer class be registered for String messages.
        addMessageDisplayer(String.class, (Class) clComboMessage.DefaultInPlaceEditableDisplayer.class);
      }};
      combo.prepareForNewMessage(String.class);
      JFormattedTextField editor = find(combo, JFormattedTextField.class);
      assertTrue(editor != null && editor.isVisible());
      editor.setValue("typed");
      // The value set on the visible text field becomes the combo's message with no further step.
      assertEquals("typed", combo.getMessage());
    });
  }

  @Test
  public void testInformationPanelWithoutComponentRefreshesOncePerPeriod() throws Exception
  {
    AtomicInteger refreshes = new AtomicInteger();
    clInformativePanel info = new clInformativePanel("Info");
    info.add(new clInformativePanel.Information("Count") {
      @Override
      public String refreshMessage() { return Integer.toString(refreshes.incrementAndGet()); }
    });
    SwingUtilities.invokeAndWait(() -> info.start());
    Thread.sleep(700);
    // The stop, reset and start run in one Swing call, so no tick can land between them and spoil
    // the count.
    SwingUtilities.invokeAndWait(() -> { info.stop(); refreshes.set(0); info.start(); });
    Thread.sleep(1200); // refreshes every 500 ms
    SwingUtilities.invokeAndWait(() -> info.stop());
    // In 1200 ms at one refresh per 500 ms, at most three ticks fit; a timer left running from the
    // first start would push the count above that.
    assertTrue(refreshes.get() + " refreshes", refreshes.get() <= 3);
  }
}
