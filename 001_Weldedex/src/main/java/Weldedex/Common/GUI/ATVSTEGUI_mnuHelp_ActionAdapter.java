/*
 * Relays each action event to DefaultWeldedexGUI.mnuHelp_clicked, so the work happens in the GUI
 * object given to the constructor.
 */
package Weldedex.Common.GUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ATVSTEGUI_mnuHelp_ActionAdapter implements ActionListener {
    DefaultWeldedexGUI adaptee;

    ATVSTEGUI_mnuHelp_ActionAdapter(DefaultWeldedexGUI adaptee) {
      this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
      adaptee.mnuHelp_clicked(e);
    }
  }
