/*
 * Drags the first module tab onto the third in the editor's tabbed pane by dispatching raw mouse
 * events on the Swing thread, then checks that the ensemble's modules and the tabs both end in the
 * order b, a, c.
 */
package Weldedex.Common.GUI;

import static org.junit.Assert.assertEquals;

import Weldedex.Applications.Weldedex.Common.Compute.ATVSTE;
import Weldedex.Applications.Weldedex.Common.GUI.ATVSTEGUI;
import Weldedex.Common.Compute.DefaultModuleConstructor;
import Weldedex.Common.Compute.clModuleAbstract;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ModulePanel_TabbedPaneDropTest {

    private static void mouse(ModulePanel_TabbedPane tabs, int id, Point p) {
        // Press and drag carry the button-1 down mask and the release carries none, as in a real
        // drag.
        tabs.dispatchEvent(new MouseEvent(tabs, id, System.currentTimeMillis(),
                id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1));
    }

    private static Point center(Rectangle r) {
        return new Point((int) r.getCenterX(), (int) r.getCenterY());
    }

    @Test
    public void testDraggingFirstTabOntoThirdMovesItsModuleAndTabBeforeTheThird() throws Exception {
        ATVSTE app = new ATVSTE(0);
        app.NewEnsemble();
        clModuleAbstract a = app.modules().add(DefaultModuleConstructor.MODULELFO);
        clModuleAbstract b = app.modules().add(DefaultModuleConstructor.MODULERND);
        clModuleAbstract c = app.modules().add(DefaultModuleConstructor.MODULEENV1);
        List<clModuleAbstract> order = new ArrayList<clModuleAbstract>();
        List<clModuleAbstract> tabOrder = new ArrayList<clModuleAbstract>();
        JFrame frame = new JFrame();
        DefaultWeldedexGUI[] gui = new DefaultWeldedexGUI[1];
        SwingUtilities.invokeAndWait(() -> gui[0] = new ATVSTEGUI(frame, app));
        // the GUI shows the ensemble's modules in a later Swing call
        SwingUtilities.invokeAndWait(() -> {
            ModulePanel_TabbedPane tabs = gui[0].tabPanel;
            // Packing lays out the tabs, so getBoundsAt gives real rectangles to aim at.
            frame.pack();
            Point from = center(tabs.getBoundsAt(0));
            Point to = center(tabs.getBoundsAt(2));
            // Press at the first tab's center, drag to the third's, release there: the drag must
            // happen between press and release, or no drop is reported.
            mouse(tabs, MouseEvent.MOUSE_PRESSED, from);
            mouse(tabs, MouseEvent.MOUSE_DRAGGED, to);
            mouse(tabs, MouseEvent.MOUSE_RELEASED, to);
            for (clModuleAbstract m : app.modules()) order.add(m);
            for (int i = 0; i < tabs.getPanelTabCount(); i++) tabOrder.add(tabs.getPanelAt(i).getModule());
            // Disposed inside the same Swing call, after the orders have been read.
            frame.dispose();
        });
        // The first module lands just before the third one, not after it.
        assertEquals(Arrays.asList(b, a, c), order);
        assertEquals(order, tabOrder);
    }
}
