/*
 * Hands each action event to DefaultWeldedexGUI.mnuModuleAdds_clicked through a private adaptee
 * that only the constructor sets.
 */
package Weldedex.Common.GUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ATVSTEGUI_mnuModuleAdds_actionAdapter implements ActionListener {

  private DefaultWeldedexGUI adaptee;

  ATVSTEGUI_mnuModuleAdds_actionAdapter(DefaultWeldedexGUI adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.mnuModuleAdds_clicked(e);
  }
}
