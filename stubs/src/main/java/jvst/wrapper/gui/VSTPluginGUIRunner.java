// Stand-in for jVSTwRapper's jvst.wrapper.gui.VSTPluginGUIRunner: the runner the editor frame is constructed with.
package jvst.wrapper.gui;

public class VSTPluginGUIRunner {
}
