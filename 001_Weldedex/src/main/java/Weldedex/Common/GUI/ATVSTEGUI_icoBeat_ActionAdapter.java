/*
 * Forwards mouse clicks to DefaultWeldedexGUI.icoBeat_clicked; as a MouseAdapter, all other mouse
 * callbacks stay empty no-ops.
 */
package Weldedex.Common.GUI;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ATVSTEGUI_icoBeat_ActionAdapter extends MouseAdapter {
    DefaultWeldedexGUI adaptee;

    ATVSTEGUI_icoBeat_ActionAdapter(DefaultWeldedexGUI adaptee) {
      this.adaptee = adaptee;
    }
    public void mouseClicked(MouseEvent e) {
      adaptee.icoBeat_clicked(e);
    }
  }
