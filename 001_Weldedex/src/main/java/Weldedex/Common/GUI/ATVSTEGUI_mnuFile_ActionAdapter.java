/*
 * Passes each action event, unchanged, to DefaultWeldedexGUI.mnuFile_clicked; the constructor does
 * not check adaptee for null before storing it.
 */
package Weldedex.Common.GUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ATVSTEGUI_mnuFile_ActionAdapter implements ActionListener {
    DefaultWeldedexGUI adaptee;

    ATVSTEGUI_mnuFile_ActionAdapter(DefaultWeldedexGUI adaptee) {
      this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
      adaptee.mnuFile_clicked(e);
    }
  }
