/*
 * Routes each action event to DefaultWeldedexGUI.mnuModuleMove_clicked on the GUI instance stored
 * by the constructor, passing the event unchanged.
 */
package Weldedex.Common.GUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ATVSTEGUI_mnuModuleMove_actionAdapter implements ActionListener {

  private DefaultWeldedexGUI adaptee;

  ATVSTEGUI_mnuModuleMove_actionAdapter(DefaultWeldedexGUI adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.mnuModuleMove_clicked(e);
  }
}
