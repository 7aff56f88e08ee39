/*
 * Event carrying a module panel and an action code, one of the five constants for focus lost,
 * focus gained, deletion, hiding and display. The panel is required and is rejected when null, and
 * both fields are fixed at construction.
 */
package Weldedex.Common.GUI;

import java.util.EventObject;

public class panelStateEvent extends EventObject
{
	public static final int LOSTFOCUS = 1;
    public static final int GAINEDFOCUS = 2;
    public static final int DELETED = 3;
    public static final int HIDDEN = 4;
    public static final int DISPLAYED = 5;
    
    private final itModulePanel panel;
    private final int action;
	
    public panelStateEvent(Object source, itModulePanel panel, int action)
	{
		super(source);
		if (panel == null) throw(new IllegalArgumentException("panel could not be bull in new event"));
		this.action = action;
		this.panel = panel;
	}
	
    public int getAction()
    {
		return action;
	}
	
    public itModulePanel getPanel()
    {
		return panel;
	}
}
