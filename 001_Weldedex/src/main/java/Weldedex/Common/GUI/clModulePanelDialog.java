/*
 * A dialog that hosts one module's panel in its centre, with an empty status bar panel along the
 * bottom. Both public constructors go through the private one, which builds a DefaultModulePanel
 * when no panel is given. Opening and closing the window are forwarded to the panel as DISPLAYED
 * and HIDDEN panel-state events.
 */
package Weldedex.Common.GUI;

import Weldedex.Common.Compute.clModuleAbstract;
import Weldedex.Zweegui.clDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JPanel;

public class clModulePanelDialog extends clDialog
{
  protected itWeldedexGUI parent;
  protected itModulePanel panel;
  protected final clModuleAbstract module;
  protected JPanel panStatusBar;

  public clModulePanelDialog(itWeldedexGUI parent, boolean modal,
                             clModuleAbstract module)
      throws HeadlessException
  {
    // A null panel makes the private constructor build a DefaultModulePanel for the module.
    this(parent, modal, module, null);
  }

  public clModulePanelDialog(itWeldedexGUI parent, boolean modal,
                             itModulePanel panel)
      throws HeadlessException
  {
    // The module is taken from the panel itself, so a null panel fails here with a
    // NullPointerException.
    this(parent, modal, panel.getModule(), panel);
  }

  private clModulePanelDialog(itWeldedexGUI parent, boolean modal,
                              clModuleAbstract module,
                              itModulePanel panel)
      throws HeadlessException
  {
    // The parent's containing frame is the dialog owner, and the module label becomes the title.
    super(parent.getContainingFrame(), module.getLabel(), modal);
    this.parent=parent;
    this.module=module;

    //define panel
    if (panel==null) this.panel=new DefaultModulePanel(parent, module);
    else
    {
      // itModulePanel is not itself a Component, so this check is what makes the cast to Component
      // when adding it to the content pane valid.
      if (!(panel instanceof Component))
        throw new IllegalArgumentException(
          "Cannot add this panel to the dialog: it is not java.awt.Component");
      this.panel=panel;
    }

    Container cp=getContentPane();

    //define layout
    cp.setLayout(new BorderLayout());
    panStatusBar=new JPanel();
    cp.add(panStatusBar, BorderLayout.PAGE_END);
    cp.add((Component) this.panel, BorderLayout.CENTER);

    addWindowListener(
        new WindowAdapter()
        {
          public void windowClosing(WindowEvent e)
          {
            clModulePanelDialog.this.panel.panelStateChanged(
                new panelStateEvent(this,clModulePanelDialog.this.panel,
                                    panelStateEvent.HIDDEN));
          }

          public void windowOpened(WindowEvent e)
          {
            clModulePanelDialog.this.panel.panelStateChanged(
                new panelStateEvent(this,clModulePanelDialog.this.panel,
                                    panelStateEvent.DISPLAYED));
          }
        });
  }

  /**
   * Enter and Escape do nothing in this dialog; subclasses can override these hooks.
   */
  protected void EnterPressed(KeyEvent e)
  {}

  protected void EscapePressed(KeyEvent e)
  {}
}
