/*
 * Forwards each key press in the rename field to dlgRename.txtName_keyPressed, which acts on
 * Escape and Enter.
 */
package Weldedex.Common.GUI;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class dlgRename_txtName_keyAdapter extends KeyAdapter
{
	private dlgRename adaptee;
		
	dlgRename_txtName_keyAdapter(dlgRename adaptee)
	{
		this.adaptee = adaptee;
	}
	  public void keyPressed(KeyEvent e)
	  {
		adaptee.txtName_keyPressed(e);
	  }

}
