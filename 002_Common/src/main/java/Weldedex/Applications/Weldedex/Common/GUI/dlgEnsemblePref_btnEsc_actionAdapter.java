package Weldedex.Applications.Weldedex.Common.GUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class dlgEnsemblePref_btnEsc_actionAdapter implements ActionListener
{
  private dlgProperties adaptee;
  dlgEnsemblePref_btnEsc_actionAdapter(dlgProperties adaptee)
  {
    this.adaptee = adaptee;
    return;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.btnEsc_actionPerformed(e);
    return;
  }
}
