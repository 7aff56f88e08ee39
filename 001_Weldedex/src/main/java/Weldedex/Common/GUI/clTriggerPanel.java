/*
 * Parameter row holding a combo box for choosing the trigger message of a triggerable module, plus
 * a label whose text depends on the owning module's type. The constructor checks its arguments,
 * builds the components, then refreshes the combo from the module. A change to the combo's "value"
 * property tells the owning module panel that a refresh is needed. Enabling or disabling walks the
 * whole component tree.
 */
package Weldedex.Common.GUI;

import Weldedex.Common.Compute.DefaultModuleConstructor;
import Weldedex.Common.Compute.itTriggerable;
import Weldedex.Common.Misc.ATVSTECentral;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class clTriggerPanel extends clParamPanelBox implements itParamPanel, PropertyChangeListener{

	protected itTriggerable module;
	private itModulePanel parent;
	JLabel labAuto;
	clComboMessageTrigger lstTrigger;

	public clTriggerPanel(itModulePanel parent, itTriggerable module)
	{
		super();
		// Both arguments are required: jbInit reads parent, and the combo is built around module.
		if (module == null || parent == null)
			throw new NullPointerException("The parent and the module of a trigger panel cannot be null");
		else
		{
			this.module = module;
			this.parent = parent;
			
			// Build errors are printed to the application log instead of being thrown.
			try{jbInit();}
			catch(Exception ex){ex.printStackTrace(ATVSTECentral.logger().log1);}
			
			refresh();
		}
	}
	
	private void jbInit() throws Exception{

		lstTrigger=new clComboMessageTrigger(parent.getContainingApplication(), module);
	    lstTrigger.setPreferredSize(new Dimension(250, 25));
	    lstTrigger.addPropertyChangeListener("value", this);
		
	    labAuto = new JLabel();
	    // Module type 5 locks a cycle instead of being triggered
	    if (parent.getModule().Type()==DefaultModuleConstructor.MODULERND) labAuto.setText("Cycle locked on:");
	    else labAuto.setText("Trigger:");
	    labAuto.setLabelFor(lstTrigger);
	    
	    this.add(lstTrigger);
    }

	public JComponent getDataComponent() {return this;}

	public JComponent getLabelComponent() {return labAuto;}
	
	public void refresh() {lstTrigger.refresh();}
	
	public void setEnabled(boolean enable) 
	{ 
		setEnabled(getDataComponent(), enable);
		setEnabled(getLabelComponent(), enable);
	}

	private void setEnabled(Component c, boolean enable) {
		// Walks c and all its descendants. For this panel itself it calls the superclass
		// setEnabled, because calling setEnabled(boolean) here would re-enter this walk.
		if (c == null) return;
		if (!equals(c)) {c.setEnabled(enable);}
		else super.setEnabled(enable);

		if (c instanceof Container) {
			Component[] cs = ((Container) c).getComponents();
			for (int i = 0; i < cs.length; i++) {setEnabled(cs[i], enable);} 
		}
	}

	public void propertyChange(PropertyChangeEvent e) {
		// Only value changes from this panel's own combo lead to a refresh request.
		if (e.getSource().equals(lstTrigger))
		{
			parent.informRefreshNeeded();
		}
	}

}
