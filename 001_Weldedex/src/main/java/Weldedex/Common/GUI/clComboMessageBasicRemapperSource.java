/*
 * Lets the user pick the source message of a clModuleRemapper; a null source means no automation.
 * setMessage stores the choice with setSource and reports it to the optional lister. refresh then
 * reads the remapper back, so the display matches what it kept. The popup lists the lister's
 * automation messages.
 */
package Weldedex.Common.GUI;

import Weldedex.Common.Compute.clMidiMsgAutomation;
import Weldedex.Common.Compute.clModuleRemapper;
import Weldedex.Common.Compute.itMessageCreatableFromScratch;
import Weldedex.Common.Compute.itValueGiver;
import Weldedex.Common.GUI.MessageDisplayer.clComboMessagePopup;
import Weldedex.Common.GUI.clValueToolSourcePanel.DisplayerMidiSimpleRemapper;
import Weldedex.Common.Misc.ATVSTECentral;
import Weldedex.Common.Misc.itAutomationsMsgsLister;

import javax.swing.JOptionPane;

/**
 * Panel used to select a source message in order to transform it.
 *
 * A null value represents a message without any automation.
 */
@Deprecated
public class clComboMessageBasicRemapperSource extends clComboMessage<itValueGiver> {

    private clModuleRemapper source = null;
    private itAutomationsMsgsLister lister = null;

    public clComboMessageBasicRemapperSource(Object parent, clModuleRemapper source) {
        if (parent instanceof itAutomationsMsgsLister) {
            this.lister = (itAutomationsMsgsLister) parent;
        }
        //Define displayer and popup
        super.addMessageDisplayer(clMidiMsgAutomation.class, DisplayerMidiSimpleRemapper.class);
        // lister is already set at this point, and the popup keeps that reference.
        this.setPopup(new clComboMessageRemapperSource_Popup(lister));
        //Data
        this.source = source;

        // The constructor does not call refresh, so the current source appears only once refresh
        // or setMessage runs.
        this.setToolTipText("Select a source message");
    }

    public void refresh() {
        // Goes through super.setMessage, so only the display changes and setSource is not called
        // again.
        super.setMessage(this.source != null ? this.source.getSource() : null);
    }

    @Override
    public void setMessage(itValueGiver message) {
        // A combo without a remapper logs the attempt and leaves its display unchanged.
        if (this.source == null) {
            ATVSTECentral.logger().log2.println("Attempt of setting the message for a clComboMessageRemapperSource not controlled by a source object.");
            return;
        }
        try {
            this.source.setSource(message);
            if (lister != null) {
                lister.informNewAutomationMessageCreated(message);
            }
        } catch (Exception ex) {
            // Every failure, a ClassCastException included, shows the exception's own message in a
            // dialog owned by this combo.
            JOptionPane.showMessageDialog(this, ex.getMessage(), ATVSTECentral.ApplicationName(), JOptionPane.WARNING_MESSAGE);
            return;
        } finally {
            // Runs even after the return in the catch, restoring the source the remapper actually
            // holds.
            refresh();
        }
    }

    @Override
    public boolean removeListedMessage(itValueGiver message) {
        // Removal is delegated to the lister; without one nothing is removed and false is
        // returned.
        if (lister != null) {
            return lister.removeListedAutomationMsg(message);
        }
        return false;
    }

//------------------Popup
    private class clComboMessageRemapperSource_Popup extends clComboMessagePopup<itValueGiver> {

        private itAutomationsMsgsLister msgslister = null;

        clComboMessageRemapperSource_Popup(itAutomationsMsgsLister msgslister) {
            this.msgslister = msgslister;
        }

        @Override
        public void showPopup() {
            // The list is rebuilt on every opening, so messages the lister gained since the last
            // opening show up.
            nodeList.clear();
            nodeList.add(new MessageNode(null, false, "(none)"));   //Not possible to typeInMessage
            if (msgslister != null) {
                for (DefaultNode<itValueGiver> node : msgslister.ListAutomationsMsgs()) {
                    nodeList.add(node);
                    if (node instanceof TitleNode) {
                        Class mc = ((TitleNode) node).messageClass;
                        // A creation entry goes right after each title whose class implements
                        // itMessageCreatableFromScratch.
                        if (itMessageCreatableFromScratch.class.isAssignableFrom(mc)) {
                            nodeList.add(new NewMessageNode(mc));
                        }
                    }
                }
            }
            super.showPopup();
        }
    }//End class clComboMessageRemapperSource_Popup
}
