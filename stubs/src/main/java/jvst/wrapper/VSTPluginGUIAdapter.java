// Stand-in for jVSTwRapper's jvst.wrapper.VSTPluginGUIAdapter: the plug-in editor's frame.
package jvst.wrapper;

import javax.swing.JFrame;

import jvst.wrapper.gui.VSTPluginGUIRunner;

public class VSTPluginGUIAdapter extends JFrame {

	public static final boolean RUNNING_MAC_X = System.getProperty("os.name").toLowerCase().startsWith("mac os x");

	public VSTPluginGUIAdapter(VSTPluginGUIRunner runner, VSTPluginAdapter plugin) {
	}
}
