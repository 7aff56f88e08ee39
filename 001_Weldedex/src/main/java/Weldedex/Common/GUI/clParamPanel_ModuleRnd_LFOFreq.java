/*
 * Duration panel that, on each refresh, disables itself while the module is triggerable and has a
 * trigger message set. The refreshing flag makes nested refresh calls during that update return at
 * once.
 */
package Weldedex.Common.GUI;

import Weldedex.Common.Compute.clParamDuration;
import Weldedex.Common.Compute.itTriggerable;

public class clParamPanel_ModuleRnd_LFOFreq	extends clParamPanelDuration
{
	private boolean refreshing=false;
	
	clParamPanel_ModuleRnd_LFOFreq(itModulePanel parent, clParamDuration p) 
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
