/*
 * Percent panel that, on each refresh, disables itself while the module is triggerable and has a
 * trigger message set. The refreshing flag makes nested refresh calls during that update return at
 * once.
 */
package Weldedex.Common.GUI;

import Weldedex.Common.Compute.clParamAbstractInt;
import Weldedex.Common.Compute.itTriggerable;

public class clParamPanel_ModuleRnd_LFOFRnd extends clParamPanelPercent
{
	private boolean refreshing=false;
	
	clParamPanel_ModuleRnd_LFOFRnd(itModulePanel parent, clParamAbstractInt p) 
	{
		super(parent, p);
	}
	
	public void refresh()
	{
		if (refreshing) return;
		refreshing = true;
		
		super.refresh();
		if (parent.getModule() instanceof itTriggerable)
			setEnabled(this, ((itTriggerable)parent.getModule()).getTriggerMessage() == null);
		
		refreshing = false;
	}
}
