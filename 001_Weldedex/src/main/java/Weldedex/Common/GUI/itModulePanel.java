package Weldedex.Common.GUI;

import Weldedex.Common.Compute.clModuleAbstract;

import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.event.ChangeEvent;

public interface itModulePanel
{
	
	/**
	 * Change the state of all the components contained in this panel state
	 * (enabled or disabled)
	 */
	public abstract void setEnabled(boolean enable);

	/**
	 * Reacts to  the tab chnage which occurs when this panel is selected or deselected
	 */
	public abstract void stateChanged(ChangeEvent e);

	/** affecte un module à ce panel
	 */
	public abstract void setModule(clModuleAbstract module) throws IllegalArgumentException;

	/**Retourne le module rattaché à ce panel
	 */
	public abstract clModuleAbstract getModule();
	
	/** Returns all parameter panels contained within this panel, by name
	 */
	public abstract Map<String, clParamPanelAbstract> getParamPanels();

	/**
	 * Propose une actualisation à l'utilisateur si ce n'est déjà fait
	 */
	public abstract void informRefreshNeeded();

	/**
	 * May return null; dlgRename checks for that before using the icon width.
	 */
	public abstract ImageIcon getIcon();

	/** Informe l'objet qu'un changement d'affichage a eu lieu à propos de ce panel
	 */
	public void panelStateChanged(panelStateEvent event);
	
	/** Tests si le panel est visible
	 */
	public abstract boolean isPanelVisible();
	
	/**
	 * The result is passed as parent to the trigger and source combos. As an itWeldedexGUI it
	 * implements itAutomationsMsgsLister, so the source combo gets its lister from it.
	 */
	public abstract itWeldedexGUI getContainingApplication();
	
	public abstract String toString();
	
}
