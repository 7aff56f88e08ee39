/*
 * Forwards every action event it receives, unchanged, to DefaultWeldedexGUI.btnLog_clicked, so the
 * handling logic stays inside the GUI class.
 */
package Weldedex.Common.GUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ATVSTEGUI_btnLog_ActionAdapter implements ActionListener {
    DefaultWeldedexGUI adaptee;

    ATVSTEGUI_btnLog_ActionAdapter(DefaultWeldedexGUI adaptee) {
      this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
      adaptee.btnLog_clicked(e);
    }
  }
