package Weldedex.Applications.Weldedex.vst.GUI;

import Weldedex.Applications.Weldedex.Common.GUI.ATVSTEGUI;
import Weldedex.Applications.Weldedex.vst.Compute.ATVSTE_vst;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;

import jvst.wrapper.VSTPluginAdapter;
import jvst.wrapper.VSTPluginGUIAdapter;
import jvst.wrapper.gui.VSTPluginGUIRunner;

/**
 * Plugin editor frame that hosts the shared ATVSTE GUI.
 */
public class ATVSTE_vstJFrame extends VSTPluginGUIAdapter {

	/** The actual GUI component */
	public final ATVSTEGUI gui;
	private final ATVSTE_vst plugin;


	public ATVSTE_vstJFrame(VSTPluginGUIRunner r, VSTPluginAdapter p)
			throws Exception {
		super(r, p);
		// Assumes the runner passes an ATVSTE_vst; any other adapter throws ClassCastException
		// here.
		plugin = (ATVSTE_vst) p;
		
		// Must come after plugin is set, since the GUI constructor reads plugin.atvste.
		gui = new ATVSTEGUI_vst(this, plugin);
		/* On Mac OS X the frame is shown explicitly */
		if (RUNNING_MAC_X) {
			setVisible(true);
		}
	}
	
	/**
	 * GUI of the VST plugin; clicking the playing/idle label stops the plugin.
	 */
	class ATVSTEGUI_vst extends ATVSTEGUI {
		
		protected ATVSTE_vst plugin;

		public ATVSTEGUI_vst(JFrame frame, ATVSTE_vst plugin) {
			super(frame, plugin.atvste);
			this.plugin = plugin;
		}

		/**
		 * Initializes GUI components. 
		 * @throws java.lang.Exception when initialization fails
		 */
		@Override
		protected void jbInit() throws Exception {

			super.jbInit();

			labPlayingIdle.addMouseListener(new MouseAdapter(){
				@Override
				public void mouseClicked(MouseEvent e) {
					plugin.Stop();
				}
			});

			// Hand cursor marks the label as clickable, because a click stops the plugin.
			labPlayingIdle.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			
		}
		
		
		@Override
		public void freezeGUI(boolean val) {
			super.freezeGUI(val);
			if (val) {
				// While frozen, the label text is shown as a link to signal that clicking it stops
				// playback.
				labPlayingIdle.setText("<html><a href=\"#\">"+labPlayingIdle.getText()+"</a></html>");
			}
		}
		
		
	}

}
