/*
 * Delegates each action event to DefaultWeldedexGUI.mnuModuleDelete_clicked, keeping the listener
 * free of logic; adaptee is private and set once here.
 */
package Weldedex.Common.GUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ATVSTEGUI_mnuModuleDelete_actionAdapter implements ActionListener {

  private DefaultWeldedexGUI adaptee;

  ATVSTEGUI_mnuModuleDelete_actionAdapter(DefaultWeldedexGUI adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.mnuModuleDelete_clicked(e);
  }
}
