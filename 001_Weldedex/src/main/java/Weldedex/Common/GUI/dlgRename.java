/*
 * Modal, undecorated text field for renaming a module panel, placed over the panel's tab. show
 * builds the dialog with the current module name selected, positions it, and blocks on setVisible
 * until Escape or Enter hides it. Enter stores the typed text while Escape keeps the original
 * name, and show returns whichever is held.
 */
package Weldedex.Common.GUI;

import Weldedex.Common.Misc.ATVSTECentral;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class dlgRename extends JDialog
{
	BorderLayout borderLayout = new BorderLayout();
	JTextField txtName = new JTextField();
	Border border = BorderFactory.createEmptyBorder(2,2,2,2);
	private String moduleName =null;

	public static String show(DefaultModulePanel panel)
	{	
		// Create Dialog
		dlgRename dlg = new dlgRename(panel);
		
		// Compute location
		// Get Parent-Panel Location
		JTabbedPane t = (JTabbedPane)panel.getParent();
		Point locPanel = panel.getLocationOnScreen();
		
		// Get Tab Location
		Point locTmp = t.getUI().getTabBounds(t, t.indexOfComponent(panel)).getLocation();
		// The panel's screen origin is offset by the tab's location within the tabbed pane, e.g.
		// panel at (200,100) and tab at (80,0) give (280,100).
		locPanel.translate (locTmp.x, locTmp.y);

		// Shift past the tab icon
		ImageIcon ico = panel.getIcon();
		if (ico != null){
			// Shifts right by the icon width plus 5 pixels, so a 16-pixel icon moves the field 21
			// pixels.
			locPanel.translate(ico.getIconWidth()+5, 0);
		}

		// Show Dialog and returns new Module Name;
		dlg.setLocation(locPanel);
		dlg.pack();
		// The dialog is modal, so this call blocks until a key handler hides it.
		dlg.setVisible(true);
		return dlg.moduleName;
	}
	
	private dlgRename(DefaultModulePanel panel)
	{
		// Modal (third argument true) and owned by the application's frame.
		super(panel.parent.getContainingFrame(), "", true);
		// Starting value, returned unchanged if the user presses Escape or closes the dialog.
		moduleName = panel.module.getName();
	    try
	    {
	      // Closing only hides the dialog, which lets the blocked setVisible call in show return.
	      setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
	      jbInit();
	    }
	    catch (Exception exception)
	    {
	      exception.printStackTrace(ATVSTECentral.logger().log1);
	    }
	}

	private void jbInit() throws Exception
	{
		getContentPane().setLayout(borderLayout);
		this.setUndecorated(true);
		this.setResizable(false);

		this.txtName.setText(moduleName);
		// Selecting the whole name means typing replaces it.
		if (moduleName != null && !moduleName.equals("")){
			this.txtName.setSelectionStart(0);
			this.txtName.setSelectionEnd(moduleName.length());
		}

		this.txtName.setColumns(20);
		this.txtName.addKeyListener(new dlgRename_txtName_keyAdapter(this));

		getContentPane().add(txtName, BorderLayout.CENTER);
	}

	  public void txtName_keyPressed(KeyEvent e)
	  {
		  if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
		  {
			 setVisible(false);
		  }
		  else if (e.getKeyCode() == KeyEvent.VK_ENTER)
		  {
			 moduleName = txtName.getText();
			 setVisible(false);
		  }
	  }

}
