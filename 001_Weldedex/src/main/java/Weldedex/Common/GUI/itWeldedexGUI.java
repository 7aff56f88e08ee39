/*
 * Contract module panels use to reach the main window. It combines the message and MIDI producer
 * lister interfaces and icon creation with access to the containing frame, the application and an
 * object labeler. It also covers per-module context text, freezing and refreshing the GUI,
 * displaying the ensemble, and logging.
 */
package Weldedex.Common.GUI;

import Weldedex.Common.Compute.clModuleAbstract;
import Weldedex.Common.Compute.itWeldedexApplication;
import Weldedex.Common.GUI.ObjectLabeler.itObjectLabeler;
import Weldedex.Common.Misc.itAutomationsMsgsLister;
import Weldedex.Common.Misc.itIconCreator;
import Weldedex.Common.Misc.itMidiProducersLister;
import Weldedex.Common.Misc.itOutMsgsLister;
import Weldedex.Common.Misc.itReleaseMsgsLister;
import Weldedex.Common.Misc.itTriggersMsgsLister;

import javax.swing.JFrame;

public interface itWeldedexGUI extends itOutMsgsLister, itAutomationsMsgsLister, itTriggersMsgsLister, itReleaseMsgsLister, itMidiProducersLister, itIconCreator
{
	public JFrame getContainingFrame();
	
	public void freezeGUI(boolean freeze);
	
	public void refresh();
	
	public itWeldedexApplication getApplication();
	
    public itObjectLabeler Descriptor();
    
	public String getContextString(clModuleAbstract module);
	
	public void DisplayEnsemble();
	
	public boolean IsLogging();
	
	public void addLog(String texte);
	
}
