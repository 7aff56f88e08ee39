/*
 * Builds the editor's main window on the Swing thread around an ensemble holding one piano, then
 * checks the status bar, the frozen panels while playing, the overwrite question of Save As and
 * the cancel of the save-changes question. It also checks that finalizing a replaced ensemble does
 * not hang. Modal dialogs block the Swing call that opens them, so background threads from answer
 * poll the frame's owned windows and act on the dialog's component through invokeLater, which the
 * dialog's own event loop runs.
 */
package Weldedex.Common.GUI;

import static Weldedex.Common.GUI.clParamPanelEditTest.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Weldedex.Applications.Weldedex.Common.Compute.ATVSTE;
import Weldedex.Applications.Weldedex.Common.Compute.clModuleConstructor;
import Weldedex.Applications.Weldedex.Common.GUI.ATVSTEGUI;
import Weldedex.Common.Compute.clModuledelay;
import Weldedex.Common.Compute.clModules;
import Weldedex.Common.Compute.clMidiMsgReceivable;
import Weldedex.Common.Compute.clModuleAbstractMidiTool;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The editor's main window as the application builds it, on an ensemble holding a piano.
 */
public class DefaultWeldedexGUITest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ATVSTE app;
    /**
     * JUnit makes a new instance for each test, so each test gets its own frame, disposed in
     * tearDown.
     */
    private final JFrame frame = new JFrame();
    private DefaultWeldedexGUI gui;

    @Before
    public void setUp() throws Exception {
        app = new ATVSTE(0);
        app.NewEnsemble();
        app.modules().add(clModuleConstructor.MODULEPIANO);
    }

    @After
    public void tearDown() throws Exception {
        // Waits on the Swing thread so the window is gone before the next test starts.
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    private void open() throws Exception {
        SwingUtilities.invokeAndWait(() -> gui = new ATVSTEGUI(frame, app));
        // the GUI shows the ensemble's modules in a later Swing call
        SwingUtilities.invokeAndWait(() -> {});
    }

    /**
     * Until interrupted, acts in the Swing thread on such a component in a shown dialog of the editor
     * (again while it shows: a dialog being shown resets the value of its option pane)
     */
    private <T> Thread answer(Class<T> type, Predicate<T> which, Consumer<T> action) {
        // Polls every 100 ms; an action queued with invokeLater runs inside the modal dialog's
        // event loop while the test's invokeAndWait is still blocked.
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    for (Window w : frame.getOwnedWindows()) {
                        T c = w.isShowing() ? find(w, type) : null;
                        if (c != null && which.test(c)) SwingUtilities.invokeLater(() -> action.accept(c));
                    }
                    Thread.sleep(100);
                }
            } catch (InterruptedException ex) {}
        });
        // A daemon thread cannot keep the JVM alive if a test fails before interrupting it.
        t.setDaemon(true);
        t.start();
        return t;
    }

    @Test
    public void testStatusBarShowsTheBeatAndMidiIndicators() throws Exception {
        open();
        assertTrue(SwingUtilities.isDescendingFrom(gui.icoBeat, gui.panStatusBar));
        assertTrue(SwingUtilities.isDescendingFrom(gui.icoSubBeat, gui.panStatusBar));
    }

    @Test
    public void testOpenedWhilePlayingTheModulePanelsAreFrozen() throws Exception {
        // Playing starts before the window is built, so the GUI starts in the playing state; Stop
        // in finally runs even when an assertion fails.
        app.Start(0, false);
        try {
            open();
            assertEquals("Playing", gui.labPlayingIdle.getText());
            assertFalse(gui.tabPanel.getPanelAt(0).lstType.isEnabled());
        } finally {
            app.Stop(0);
        }
    }

    @Test
    public void testSaveAsOntoAnExistingFileAsksAndNoKeepsTheFile() throws Exception {
        open();
        File file = folder.newFile("old.wdx");
        // A known content that any overwrite would change.
        Files.write(file.toPath(), "old".getBytes());
        Thread chooser = answer(JFileChooser.class, c -> true, c -> {
            // The name is given without its extension.
            c.setSelectedFile(new File(file.getParentFile(), "old"));
            c.approveSelection();
        });
        // The predicate matches only the overwrite question, not other option panes.
        Thread confirm = answer(JOptionPane.class, p -> p.getMessage().toString().startsWith("This file already exists"),
                p -> p.setValue(JOptionPane.NO_OPTION));
        // invokeAndWait returns only once every modal dialog opened by the click has closed.
        SwingUtilities.invokeAndWait(gui.mnuSaveAs::doClick);
        chooser.interrupt();
        confirm.interrupt();
        // The unchanged content shows that answering No kept the file.
        assertEquals("old", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void testClosingTheSaveChangesDialogCancels() throws Exception {
        open();
        Thread close = answer(JOptionPane.class, p -> p.getMessage().toString().startsWith("The ensemble has changed"), p -> {
            Window w = SwingUtilities.getWindowAncestor(p);
            // Sends the window-closing event, as pressing the dialog's close box would.
            w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
        });
        boolean[] goOn = new boolean[1];
        // A one-element array lets the lambda hand the result back to the test thread.
        SwingUtilities.invokeAndWait(() -> goOn[0] = gui.checkHasChangedAndAskForSave());
        close.interrupt();
        assertFalse(goOn[0]);
    }

    @Test
    public void testADiscardedEnsembleShowsNoDialog() throws Exception {
        // a delay that exports what a MIDI filter sends it
        clModuleAbstractMidiTool filter = (clModuleAbstractMidiTool) app.modules().add(clModuleConstructor.MODULEMIDIFILTER);
        filter.setSource(new clMidiMsgReceivable(144, -128, -128, -128));
        ((clModuledelay) app.modules().add(clModuledelay.class)).setTriggerMessage(filter);
        clModules old = app.modules();
        open();
        app.NewEnsemble();
        // Finalizing on another thread lets the join below detect a call that blocks, such as one
        // waiting on a dialog.
        Thread finalizer = new Thread(old::finalize); // as the garbage collector does
        finalizer.start();
        finalizer.join(2000);
        // Still alive after 2 s means finalize blocked.
        assertFalse(finalizer.isAlive());
    }
}
