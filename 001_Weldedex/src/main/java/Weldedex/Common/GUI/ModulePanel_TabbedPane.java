/*
 * Tabbed pane that keeps an ordered list of its module panels beside its tabs, numbers each panel
 * tab by that order, and lets the user drag tabs to reorder them. The inner drag adapter paints a
 * ghost of the pressed tab on a glass pane and reports the drop to itemDropped. itemDropped maps
 * the start and drop points to tab indices and calls movePanelTab. movePanelTab reorders the
 * modules in their parent, then the list and the tabs, and retitles every tab. Selection changes
 * notify the panel losing focus and the panel gaining it.
 */
package Weldedex.Common.GUI;

import Weldedex.Zweegui.DragAndDropEvent;
import Weldedex.Zweegui.DragAndDropListener;
import Weldedex.Zweegui.clDragAndDrop;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

public class ModulePanel_TabbedPane extends JTabbedPane implements DragAndDropListener
{
    private clDragAndDrop.GhostGlassPane glassPane;
    /**
     * Holds only DefaultModulePanel tabs, in display order; every insert and remove path here
     * changes it in step with the tab components.
     */
    private List<DefaultModulePanel> panels = new ArrayList<DefaultModulePanel>();
    private itWeldedexGUI gui = null;
    /**
     * The panel last told it gained focus, so the next selection change can tell it that it lost
     * focus.
     */
    private itModulePanel currentPanel = null;

    public ModulePanel_TabbedPane (itWeldedexGUI newgui)
    {
        super();
        init(newgui);
    }

    public ModulePanel_TabbedPane (itWeldedexGUI gui, int tabPlacement)
    {
        super(tabPlacement);
        init(gui);
    }

    public ModulePanel_TabbedPane (itWeldedexGUI gui, int tabPlacement, int tabLayoutPolicy)
    {
        super(tabPlacement, tabLayoutPolicy);
        init(gui);
    }

    private void init (itWeldedexGUI gui)
    {
        this.gui = gui;
        glassPane = new clDragAndDrop.GhostGlassPane();
        // Installs the ghost glass pane on the containing frame, replacing that frame's glass
        // pane, before the adapter that draws on it is hooked up.
        gui.getContainingFrame().setGlassPane(glassPane);

        clTabDragAndDrop adapter = new clTabDragAndDrop(glassPane);
        addMouseListener(adapter);
        addMouseMotionListener(adapter);

        adapter.addDragAndDropListener(this);
    }

    public int getPanelTabCount ()
    {
        return panels.size();
    }

    public DefaultModulePanel getPanelAt (int indexpanel) throws IndexOutOfBoundsException
    {
        return panels.get(indexpanel);
    }

    public void insertPanelTab (String title, Icon icon, DefaultModulePanel panel, String tip, int indexpanel)
    {
        super.insertTab(title, icon, panel, tip, indexpanel);
        // The same index places both the tab and the list entry.
        panels.add(indexpanel, panel);
    }

    public void insertPanelTab (DefaultModulePanel panel, int indexpanel)
    {
        insertPanelTab(null, null, panel, "", indexpanel);
        refreshPanel(panel);
    }

    public void insertTab (String title, Icon icon, Component component, String tip, int index)
    {
        if (component instanceof DefaultModulePanel)
            insertPanelTab(title, icon, (DefaultModulePanel) component, tip, index);
        else super.insertTab(title, icon, component, tip, index);
    }

    public Component add (Component component)
    {
        // A panel is appended after the last panel with a null title; unlike insertPanelTab(panel,
        // index), no refreshPanel call numbers it.
        if (component instanceof DefaultModulePanel)
            insertPanelTab(null, null, (DefaultModulePanel) component, null, panels.size());
        else super.add(component);
        return component;
    }

    public void removePanel (DefaultModulePanel panel) throws IllegalArgumentException
    {
        super.remove(panel);
        panels.remove(panel);
    }

    public void removePanelAt (int indexpanel) throws IndexOutOfBoundsException
    {
        DefaultModulePanel p = getPanelAt(indexpanel);
        removePanel(p);
    }

    public void remove (Component component)
    {
        if (component instanceof DefaultModulePanel)
            removePanel((DefaultModulePanel) component);
        else super.remove(component);
    }

    public void movePanelTab (int panel1, int panel2)
    {
        // panel2 is a gap index from 0 to the panel count meaning "before panel panel2". Moving a
        // panel before itself or before its right neighbour keeps the order, so nothing happens.
        if (panel1 == panel2 || panel1 == panel2 - 1) return;
        DefaultModulePanel modulepanel = getPanelAt(panel1);
        // Moves the module in its parent before the module now at panel2, or to the end when
        // panel2 is past the last panel; this uses the indices from before the removal below.
        modulepanel.module.parent.move(modulepanel.getModule(), panel2 >= getPanelTabCount() ? null : getPanelAt(panel2).module);

        removePanel(modulepanel);
        // Removal shifts later panels left, hence panel2 - 1 when moving right. With A,B,C,D,
        // moving 0 to 3 removes A, giving B,C,D, then inserts at 2, giving B,C,A,D. Moving 3 to 1
        // removes D and inserts at 1, giving A,D,B,C.
        insertPanelTab(modulepanel, Math.min(getPanelTabCount(), panel1 < panel2 ? panel2 - 1 : panel2));

        // Every title carries its position number, so all tabs are retitled after a move.
        for (DefaultModulePanel p : panels) refreshPanel(p);
        setSelectedPanel(modulepanel);
    }

    public void refreshPanelAt (int indexpanel) throws IndexOutOfBoundsException
    {
        DefaultModulePanel p = getPanelAt(indexpanel);
        // Converts the list index to the tab index; the two differ when non-panel tabs sit before
        // this panel.
        int idx = indexOfComponent(p);
        setTitleAt(idx, BuildTabName(p));
        setIconAt(idx, p.getIcon());
    }

    public void refreshPanel (DefaultModulePanel panel) throws IllegalArgumentException
    {
        int idx = indexOfComponent(panel);
        if (idx == -1) throw new IllegalArgumentException("This panel does not belong to the Tab");
        setTitleAt(idx, BuildTabName(panel));
        setIconAt(idx, panel.getIcon());
    }

    public void setSelectedPanel (DefaultModulePanel panel) throws IllegalArgumentException
    {
        super.setSelectedComponent(panel);
    }

    public void setSelectedPanel (int indexpanel) throws IndexOutOfBoundsException
    {
        DefaultModulePanel panel = getPanelAt(indexpanel);
        setSelectedPanel(panel);
    }

    public DefaultModulePanel getSelectedPanel ()
    {
        Object o = super.getSelectedComponent();
        if (o instanceof DefaultModulePanel) return (DefaultModulePanel) o;
        else return null;
    }

    public int indexOfPanel (DefaultModulePanel panel)
    {
        return panels.indexOf(panel);
    }

    protected String BuildTabName (DefaultModulePanel panel)
    {
        StringBuffer sb = new StringBuffer();
        // The title is the 1-based list position, plus ": name" when the module has a name; for
        // example, the third panel with module name Delay reads "3: Delay".
        sb.append(indexOfPanel(panel) + 1);
        String st = panel.module.getName();
        if (st != null) sb.append(": ").append(st);
        return sb.toString();
    }

    protected void fireStateChanged ()
    {
        super.fireStateChanged();
        // Runs after Swing's own listeners. If the same panel stays selected, it gets LOSTFOCUS
        // then GAINEDFOCUS. A selected non-panel tab leaves currentPanel null.
        itModulePanel panel = getSelectedPanel();
        // 1: panel left, 2: panel selected
        if (currentPanel != null) currentPanel.panelStateChanged(new panelStateEvent(gui, currentPanel, panelStateEvent.LOSTFOCUS));
        if (panel != null) panel.panelStateChanged(new panelStateEvent(gui, panel, panelStateEvent.GAINEDFOCUS));
        currentPanel = panel;
    }

    public void itemDropped (DragAndDropEvent ddevent)
    {
        Point fp = ddevent.getStartLocation();
        Point ep = ddevent.getDropLocation();
        // These are the tab indices under the drag start and drop points, each -1 when the point
        // is on no tab.
        int f = indexAtLocation(fp.x, fp.y);
        int t = indexAtLocation(ep.x, ep.y);

        if (f != -1)
        {
            // Clamps to the panel count, since tab indices can exceed it when non-panel tabs
            // exist.
            if (t >= panels.size()) t = panels.size();
            else if (t == -1)
            {
                // For a drop off every tab: it goes to the end when x is at least 0 and y lies
                // within the first tab's height, taken as the tab strip. A drop elsewhere inside
                // the pane leaves t at -1, and a drop outside the pane cancels. Tab 0 exists here
                // because f found a tab.
                Rectangle rtab = getBoundsAt(0);
                Rectangle rtbs = getBounds();
                Point p = (Point) ep.clone();
                if (p.x >= 0 && p.y >= 0 && p.y <= rtab.height) t = panels.size();
                else if (!(p.x >= 0 && p.x <= rtbs.width && p.y >= 0 && p.y <= rtbs.height)) return;
            }
        }
        if (f != -1 && t != -1)
        {
            movePanelTab(f, t);
        }
    }

    private class clTabDragAndDrop extends clDragAndDrop
    {
        public clTabDragAndDrop (GhostGlassPane glassPane)
        {
            super(glassPane);
        }

        public void mousePressed (MouseEvent mevent)
        {
            // Only a press on a tab starts the drag machinery.
            int f = indexAtLocation(mevent.getPoint().x, mevent.getPoint().y);
            if (f == -1) return;
            super.mousePressed(mevent);
        }

        protected BufferedImage makeGhostImage (MouseEvent mevent)
        {
            ModulePanel_TabbedPane tab = (ModulePanel_TabbedPane) mevent.getComponent();
            Point p = mevent.getPoint();
            int idx = indexAtLocation(p.x, p.y);
            Rectangle rect = getBoundsAt(idx);
            // Paints the whole pane into an ARGB image and crops it to the pressed tab's bounds; x
            // is clamped at 0 because getSubimage rejects negative coordinates.
            BufferedImage image = new BufferedImage(tab.getWidth(), tab.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics g = image.getGraphics();
            tab.paint(g);
            if (rect.x < 0) rect.x = 0;
            image = image.getSubimage(rect.x, rect.y, rect.width, rect.height);
            return image;
        }
    }

}
