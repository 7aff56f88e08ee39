/*
 * Lets the user choose the release message of an itReleasable object. A choice is stored with
 * setReleaseMessage and reported to the optional lister. refresh then reads it back, so the
 * display matches what the object accepted. The popup always offers a non-released entry and four
 * special releasers ahead of the lister's release messages. The information panel shows the last
 * message the chosen releaser received, when it can receive at runtime.
 */
package Weldedex.Common.GUI;

import Weldedex.Common.Compute.clMidiMsgReceivable;
import Weldedex.Common.Compute.clSpecialReleaser;
import Weldedex.Common.Compute.clSpecialReleaser_Equivalent;
import Weldedex.Common.Compute.clSpecialReleaser_EquivalentNoteOff;
import Weldedex.Common.Compute.clSpecialReleaser_Same;
import Weldedex.Common.Compute.clSpecialReleaser_SameNoteOFF;
import Weldedex.Common.Compute.itExternalRuntimeMessage;
import Weldedex.Common.Compute.itMessageCreatableFromScratch;
import Weldedex.Common.Compute.itReceivableAtRuntime;
import Weldedex.Common.Compute.itReleasable;
import Weldedex.Common.Compute.itReleaseMsg;
import Weldedex.Common.GUI.MessageDisplayer.clComboMessagePopup;
import Weldedex.Common.Misc.ATVSTECentral;
import Weldedex.Common.Misc.itReleaseMsgsLister;

import java.beans.PropertyChangeListener;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Class for a comboboxes allowing the selection of releasing messages.
 */
public class clComboMessageReleaser extends clComboMessage<itReleaseMsg> implements PropertyChangeListener {

    private itReleasable releasable = null;
    private itReleaseMsgsLister lister = null;

    public clComboMessageReleaser(Object parent, itReleasable releasable) {
        // lister stays null unless the parent implements itReleaseMsgsLister; the popup below is
        // built with that same value.
        if (parent instanceof itReleaseMsgsLister) {
            this.lister = (itReleaseMsgsLister) parent;
        }

        //Define displayer and popup
        super.addMessageDisplayer(clMidiMsgReceivable.class, DisplayerMidiReleaser.class);
        this.setPopup(new clComboMessageReleaser_Popup(lister));
        //Data
        this.releasable = releasable;

        // The constructor does not call refresh, so the current release message appears once
        // refresh or setMessage runs.
        this.setToolTipText("Select a releasing message");
    }

    public void refresh() {
        // super.setMessage only changes what is displayed, so refreshing does not call
        // setReleaseMessage again.
        super.setMessage(this.releasable != null ? this.releasable.getReleaseMessage() : null);
    }

    @Override
    public void setMessage(itReleaseMsg message) {
        // Without a releasable object the choice has nowhere to go, so it is logged and ignored.
        if (this.releasable == null) {
            ATVSTECentral.logger().log2.println("Attempt of setting the message for a clComboMessageRelease not controlled by a releasable object.");
            return;
        }
        try {
            this.releasable.setReleaseMessage(message);
            if (this.lister != null) {
                // The lister is informed for every stored message, null included.
                this.lister.informNewReleaseMessageCreated(message);
            }
        } catch (ClassCastException ex) {
            JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this), "You tried to use a non out message as out message", ATVSTECentral.ApplicationName(), JOptionPane.WARNING_MESSAGE);
            return;
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), ATVSTECentral.ApplicationName(), JOptionPane.WARNING_MESSAGE);
            return;
        } finally {
            // Also runs after the catch returns, so the box falls back to the release message the
            // object still holds.
            refresh();
        }
    }

    @Override
    public boolean removeListedMessage(itReleaseMsg message) {
        if (this.lister != null) {
            return this.lister.removeListedReleaseMsg(message);
        }
        return false;
    }

    //------------------Informative panel
    @Override
    public clInformativePanel createInformationPanel() {
        clInformativePanel info = new clInformativePanel(this);

        info.add(new clInformativePanel.Information("Last") {

            @Override
            public String refreshMessage() {
                // Three outcomes come before a real label: "No releaser" when no message is set,
                // "No receivable" when the releaser is not an itReceivableAtRuntime, and "---"
                // when nothing has been received yet.
                itReleaseMsg releaser = releasable.getReleaseMessage();
                if (releaser == null) {
                    return "<html><i>No releaser</i></html>";
                } else if (!(releaser instanceof itReceivableAtRuntime)) {
                    return "<html><i>No receivable</i></html>";
                }
                itExternalRuntimeMessage received = ((itReceivableAtRuntime) releaser)._returnLastReceivedMessage();
                if (received == null) {
                    return "---";
                }
                // The received message is turned into text by the central descriptor.
                return ATVSTECentral.Descriptor().getMessageLabel(received);
            }
        });
        return info;
    }

    //------------------Popup
    class clComboMessageReleaser_Popup extends clComboMessagePopup<itReleaseMsg> {

        private itReleaseMsgsLister msgslister = null;

        clComboMessageReleaser_Popup(itReleaseMsgsLister msgslister) {
            this.msgslister = msgslister;
        }

        @Override
        public void showPopup() {
            // Cleared and rebuilt on each opening, so the fixed entries are never duplicated.
            nodeList.clear();
            nodeList.add(new MessageNode(null, false, "(Non-released mode)"));   //Not possible to typeInMessage
            // This title has a null class and is added outside the loop below, so it never reaches
            // isAssignableFrom, which throws a NullPointerException for null.
            nodeList.add(new TitleNode(null, "Special Releasers"));
            //Conditions
            clSpecialReleaser r = new clSpecialReleaser_Same();
            nodeList.add(new MessageNode(r, false, r.toString()));
            r = new clSpecialReleaser_Equivalent();
            nodeList.add(new MessageNode(r, false, r.toString()));
            r = new clSpecialReleaser_EquivalentNoteOff();
            nodeList.add(new MessageNode(r, false, r.toString()));
            r = new clSpecialReleaser_SameNoteOFF();
            nodeList.add(new MessageNode(r, false, r.toString()));

            if (msgslister != null) {
                // Lister nodes follow the special releasers, and each creatable title gets a
                // creation node right after it.
                for (DefaultNode<itReleaseMsg> node : msgslister.ListReleaseMsgs()) {
                    nodeList.add(node);
                    if (node instanceof TitleNode) {
                        Class mc = ((TitleNode) node).messageClass;
                        if (itMessageCreatableFromScratch.class.isAssignableFrom(mc)) {
                            nodeList.add(new NewMessageNode(mc));
                        }
                    }
                }
            }
            super.showPopup();
        }
    }//End class clComboMessageReleaser_Popup
}
