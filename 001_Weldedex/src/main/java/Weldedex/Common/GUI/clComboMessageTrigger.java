/*
 * Lets the user choose the trigger message of an itTriggerable object. setMessage stores the
 * choice through setTriggerMessage, tells the optional lister and re-reads the object with
 * refresh. So the display follows the object's state, not just the user's click. The popup lists
 * the lister's trigger messages after a none entry. The information panel shows the last message
 * received by the current trigger.
 */
package Weldedex.Common.GUI;

import Weldedex.Common.Compute.clMidiMsgOut;
import Weldedex.Common.Compute.clMidiMsgReceivable;
import Weldedex.Common.Compute.itExternalRuntimeMessage;
import Weldedex.Common.Compute.itMessageCreatableFromScratch;
import Weldedex.Common.Compute.itReceivableAtRuntime;
import Weldedex.Common.Compute.itTriggerMsg;
import Weldedex.Common.Compute.itTriggerable;
import Weldedex.Common.GUI.MessageDisplayer.clComboMessagePopup;
import Weldedex.Common.Misc.ATVSTECentral;
import Weldedex.Common.Misc.itTriggersMsgsLister;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class clComboMessageTrigger extends clComboMessage<itTriggerMsg> {

    private itTriggerable triggerable = null;
    private itTriggersMsgsLister lister;

    public clComboMessageTrigger(Object parent, itTriggerable triggerable) {
        // A parent that is not an itTriggersMsgsLister leaves lister null, so the popup offers
        // only the none entry.
        if (parent instanceof itTriggersMsgsLister) {
            this.lister = (itTriggersMsgsLister) parent;
        }

        //Define displayer and popup
        super.addMessageDisplayer(clMidiMsgReceivable.class, DisplayerMidiTrigger.class);
        // Receivable and MIDI output messages both use the same trigger displayer, so either kind
        // can be shown as a trigger.
        super.addMessageDisplayer(clMidiMsgOut.class, DisplayerMidiTrigger.class);

        // lister has been assigned above, so the popup shares the combo's lister.
        this.setPopup(new clComboMessageTrigger_Popup(lister));

        //Data
        this.triggerable = triggerable;
    }

    public void refresh() {
        // Uses super.setMessage so the display changes without writing back to the triggerable.
        super.setMessage(this.triggerable != null ? this.triggerable.getTriggerMessage() : null);
    }

    @Override
    public void setMessage(itTriggerMsg message) {
        // Without a triggerable the attempt is only logged and the display is left as it is.
        if (this.triggerable == null) {
            ATVSTECentral.logger().log2.println("Attempt of setting the message for a clComboMessageTrigger not controlled by a triggerable object.");
            return;
        }
        try {
            this.triggerable.setTriggerMessage(message);
            if (this.lister != null) {
                this.lister.informNewTriggerMessageCreated(message);
            }
        } catch (ClassCastException ex) {
            JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this), "You tried to use a non trigger message as trigger message", ATVSTECentral.ApplicationName(), JOptionPane.WARNING_MESSAGE);
            return;
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), ATVSTECentral.ApplicationName(), JOptionPane.WARNING_MESSAGE);
            return;
        } finally {
            // Runs after the catch returns as well, restoring the trigger the object actually
            // holds.
            refresh();
        }
    }

    @Override
    public boolean removeListedMessage(itTriggerMsg message) {
        // Removal is delegated to the lister; without one, false is returned.
        if (this.lister != null) {
            return this.lister.removeListedTriggerMsg(message);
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
                // A null triggerable is treated like a missing trigger. The panel shows "No
                // trigger", then "No receivable" when the trigger is not an itReceivableAtRuntime,
                // then "---" while nothing has been received.
                itTriggerMsg trigger = triggerable != null ? triggerable.getTriggerMessage() : null;
                if (trigger == null) {
                    return "<html><i>No trigger</i></html>";
                } else if (!(trigger instanceof itReceivableAtRuntime)) {
                    return "<html><i>No receivable</i></html>";
                }
                itExternalRuntimeMessage received = ((itReceivableAtRuntime) trigger)._returnLastReceivedMessage();
                if (received == null) {
                    return "---";
                }
                return ATVSTECentral.Descriptor().getMessageLabel(received);
            }
        });
        return info;
    }

//------------------Popup
    private class clComboMessageTrigger_Popup extends clComboMessagePopup<itTriggerMsg> {

        private itTriggersMsgsLister msgslister = null;

        clComboMessageTrigger_Popup(itTriggersMsgsLister msgslister) {
            this.msgslister = msgslister;
        }

        @Override
        public void showPopup() {
            nodeList.clear();
                // The none entry is built with the label-only MessageNode constructor and always
                // heads the list.
                nodeList.add(new MessageNode("(none)"));   //Not possible to typeInMessage
            if (msgslister != null) {
                for (DefaultNode<itTriggerMsg> node : msgslister.ListTriggerMsgs()) {
                    nodeList.add(node);
                    if (node instanceof TitleNode) {
                        Class mc = ((TitleNode) node).messageClass;
                        // A title whose class implements itMessageCreatableFromScratch is followed
                        // by a creation node. For [title T, t1] with T creatable, the list becomes
                        // [none, title T, new T, t1].
                        if (itMessageCreatableFromScratch.class.isAssignableFrom(mc)) {
                            nodeList.add(new NewMessageNode(mc));
                        }
                    }
                }
            }
            super.showPopup();
        }
    }//End class clComboMessageTrigger_Popup
}
