/*
 * Parameter row for choosing the value source of a clModuleAbstractValueTool through a combo box.
 * The nested combo reads the module's current source on refresh. When the user picks a source, it
 * writes that source to the module, notifies the automation lister and refreshes again. Its popup
 * lists "(none)" and then the lister's automation messages, adding a new-message entry after each
 * title whose class can be created from scratch. An information panel shows the source's current
 * value.
 */
package Weldedex.Common.GUI;

import Weldedex.Common.Compute.clMidiMsgAutomation;
import Weldedex.Common.Compute.clModuleAbstractValueTool;
import Weldedex.Common.Compute.itMessageCreatableFromScratch;
import Weldedex.Common.Compute.itValueGiver;
import Weldedex.Common.GUI.MessageDisplayer.DisplayerMidi;
import Weldedex.Common.GUI.MessageDisplayer.clComboMessagePopup;
import Weldedex.Common.Misc.ATVSTECentral;
import Weldedex.Common.Misc.itAutomationsMsgsLister;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/* clValueToolSourcePanel 
 * -----------------------------------------------------------------------------
 * A clValueToolSourcePanel is a panel displaying the combo boxe used to select the
 * source of a module that is operates upon real values.  Since the source 
 * has a value, informations about this value can be displayed in an information
 * panel of the combo.
 * 
 */

public class clValueToolSourcePanel extends clParamPanelBox implements itParamPanel, PropertyChangeListener{

	protected clModuleAbstractValueTool module;
	private itModulePanel parent;
	JLabel labSource;
	clComboMessageValueToolSource lstSource;

	public clValueToolSourcePanel(itModulePanel parent, clModuleAbstractValueTool module)
	{
		super();
		// Both arguments are required: jbInit reads parent, and the combo wraps module.
		if (module == null || parent == null)
			throw new NullPointerException("The parent and the module of a trigger panel cannot be null");
		else
		{
			this.module = module;
			this.parent = parent;
			
			// Build errors go to the application log instead of propagating.
			try{jbInit();}
			catch(Exception ex){ex.printStackTrace(ATVSTECentral.logger().log1);}
			
			refresh();
		}
	}
	
	private void jbInit() throws Exception{

		lstSource=new clComboMessageValueToolSource(parent.getContainingApplication(), module);
	    lstSource.setPreferredSize(new Dimension(250, 25));
	    lstSource.addPropertyChangeListener("value", this);
		
	    labSource = new JLabel();
	    labSource.setText("Source:");
	    labSource.setLabelFor(lstSource);
	    
	    this.add(lstSource);
    }

	public JComponent getDataComponent() {return this;}

	public JComponent getLabelComponent() {return labSource;}
	
	public void refresh() {lstSource.refresh();}
	
	public void setEnabled(boolean enable) 
	{ 
		setEnabled(getDataComponent(), enable);
		setEnabled(getLabelComponent(), enable);
	}

	private void setEnabled(Component c, boolean enable) {
		if (c == null) return;
		// For this panel itself it calls the superclass setEnabled, because calling
		// setEnabled(boolean) would re-enter this walk; every other component and its children are
		// set directly.
		if (!equals(c)) {c.setEnabled(enable);}
		else super.setEnabled(enable);

		if (c instanceof Container) {
			Component[] cs = ((Container) c).getComponents();
			for (int i = 0; i < cs.length; i++) {setEnabled(cs[i], enable);} 
		}
	}

	public void propertyChange(PropertyChangeEvent e) {
		// Only value changes from this panel's own combo lead to a refresh request to the parent
		// module panel.
		if (e.getSource().equals(lstSource))
		{
			parent.informRefreshNeeded();
		}
	}


	public static class clComboMessageValueToolSource extends clComboMessage<itValueGiver>
	{
		
		
		private clModuleAbstractValueTool module = null;
		private itAutomationsMsgsLister lister = null;
		
		
		public clComboMessageValueToolSource(Object parent, clModuleAbstractValueTool module)
		{	
			// The lister is set only when the parent is an itAutomationsMsgsLister; otherwise it
			// stays null and the popup offers just "(none)".
			if (parent instanceof itAutomationsMsgsLister)  {lister = (itAutomationsMsgsLister) parent;}
			// clMidiMsgAutomation sources are shown through DisplayerMidiSimpleRemapper.
			super.addMessageDisplayer(clMidiMsgAutomation.class, DisplayerMidiSimpleRemapper.class);
			setPopup(new clComboMessageRemapperSource_Popup(lister));
		
			this.module = module;
		}
		
		/**
		 * Calls the superclass setter directly, so the shown source updates without passing
		 * through the override below, which would write back to the module.
		 */
		public void refresh() {super.setMessage(module != null ? module.getSource() : null);}
		
		public void setMessage(itValueGiver message)
		{
			// Without a module there is nowhere to store the choice, so the call is logged and
			// ignored.
			if (module == null) 
			{
				ATVSTECentral.logger().log2.println("Attempt of setting the message for a clComboMessageRemapperSource not controlled by a source object.");
				return;
			}
			
			// If setSource throws, the lister is not notified and the error text appears in a
			// warning dialog. Either way the finally block refreshes, so the combo shows the
			// source the module actually holds.
			try 
			{			
				module.setSource(message);
				if (lister != null)lister.informNewAutomationMessageCreated(message);
			}
			catch (Exception ex) 
			{
				javax.swing.JOptionPane.showMessageDialog(this , ex.getMessage(), ATVSTECentral.ApplicationName(), javax.swing.JOptionPane.WARNING_MESSAGE);
				return;
			}
			finally{refresh();}
		}
		
		public boolean removeListedMessage(itValueGiver message)
		{
			// Without a lister nothing can be removed, so the result is false.
			if (lister != null)
			{
				return lister.removeListedAutomationMsg(message);
			}
			
			return false;
		}
		
		public clInformativePanel createInformationPanel()
		{
			clInformativePanel info = new clInformativePanel(this);
		
			info.add(new clInformativePanel.Information("Value"){
				public String refreshMessage() 
				{
					// Evaluated each time the information text is refreshed: a null source gives
					// "---", otherwise the result of _getValue(-1L) as text, e.g. 0.5 gives "0.5".
					itValueGiver giver = clComboMessageValueToolSource.this.module.getSource();
					if ( giver== null) return "---";
					return Float.toString(giver._getValue(-1L));
				}
			});
						
			return info;
		}
		
		
		private class clComboMessageRemapperSource_Popup extends clComboMessagePopup<itValueGiver>
		{
			private itAutomationsMsgsLister msgslister = null;
			
			clComboMessageRemapperSource_Popup(itAutomationsMsgsLister msgslister)
			{
				
				this.msgslister = msgslister;
			}
			
			public void showPopup()  			
			{
								
				// The list is rebuilt every time the popup opens, so automation messages created
				// since the last opening appear.
				nodeList.clear();
				
				// The first entry carries a null message and is labelled "(none)".
				nodeList.add(new MessageNode(null, false, "(none)"));
				
				if (msgslister != null)
				for (DefaultNode<itValueGiver> node : msgslister.ListAutomationsMsgs()) 
				{
					nodeList.add(node);
					
					if (node instanceof TitleNode)
					{
						Class messageClass = ((TitleNode)node).messageClass;
						
						// A NewMessageNode follows a title only when the title's message class
						// implements itMessageCreatableFromScratch.
						if (itMessageCreatableFromScratch.class.isAssignableFrom(messageClass))
							nodeList.add(new NewMessageNode(messageClass));
					}
				}
			
				super.showPopup();
			}
		}
	}
	
	/**
	 * Displayer for clMidiMsgAutomation values; both constructors pass that class on to
	 * DisplayerMidi.
	 */
	public static class DisplayerMidiSimpleRemapper extends DisplayerMidi<itValueGiver>
	{
		public DisplayerMidiSimpleRemapper(clComboMessage<itValueGiver> combo)
		{
			super(combo, clMidiMsgAutomation.class);
		}
			
		public DisplayerMidiSimpleRemapper(clComboMessage<itValueGiver> combo, itValueGiver message)
		{
			super(combo, message, clMidiMsgAutomation.class);
		}
	}
	
}
