/*
 * Lets the user choose the output message an itOutable module produces. A choice goes through
 * setMessage into setProducedMsg, and a non-null choice is reported to the optional lister.
 * refresh then reads getProducedMsg back, so the box shows the module's real state. setModule
 * rebinds the box to another module. The information panel shows the module's current value and,
 * for MIDI output messages, the completed message.
 */
package Weldedex.Common.GUI;

import Weldedex.Common.Compute.clMidiMsgOut;
import Weldedex.Common.Compute.itMessageCreatableFromScratch;
import Weldedex.Common.Compute.itMidiOutMsg;
import Weldedex.Common.Compute.itOutMsg;
import Weldedex.Common.Compute.itOutable;
import Weldedex.Common.GUI.MessageDisplayer.clComboMessagePopup;
import Weldedex.Common.Misc.ATVSTECentral;
import Weldedex.Common.Misc.itOutMsgsLister;

import java.beans.PropertyChangeListener;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Class for a comboboxes allowing the selection of output messages.
 */
public class clComboMessageOutput extends clComboMessage<itOutMsg> implements PropertyChangeListener {

    private itOutable module = null;
    private itOutMsgsLister lister = null;

    public clComboMessageOutput(Object parent, itOutable module) {
        // Only a parent implementing itOutMsgsLister supplies messages; otherwise the popup holds
        // just the none entry.
        if (parent instanceof itOutMsgsLister) {
            this.lister = (itOutMsgsLister) parent;
        }
        //Define displayer and popup
        super.addMessageDisplayer(clMidiMsgOut.class, DisplayerMidiOut.class);
        // The popup receives lister here, after it was set above.
        this.setPopup(new clComboMessageOut_Popup(lister));
        //Data
        this.module = module;

        this.setToolTipText("Select an destination message");
    }

    public void refresh() {
        // super.setMessage updates the display only, so refresh never writes into the module.
        super.setMessage(this.module != null ? this.module.getProducedMsg() : null);
    }

    @Override
    public void setMessage(itOutMsg message) {
        if (this.module == null) {
            ATVSTECentral.logger().log2.println("Attempt of setting the message for a clComboMessageOutput not controlled by a output-providing object.");
            return;
        }
        try {
            this.module.setProducedMsg(message);
            // Clearing the output with null sets it on the module but does not notify the lister.
            if (message != null && this.lister != null) {
                this.lister.informNewOutMessageCreated(message);
            }
        } catch (ClassCastException ex) {
            JOptionPane.showMessageDialog(this, "You tried to use a non out message as out message", ATVSTECentral.ApplicationName(), JOptionPane.WARNING_MESSAGE);
            return;
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this), ex.getMessage(), ATVSTECentral.ApplicationName(), JOptionPane.WARNING_MESSAGE);
            return;
        } finally {
            // Executed after either catch's return as well, so a refused message is replaced in
            // the box by the one the module kept.
            refresh();
        }
    }

    public void setModule(itOutable module) {
        this.module = module;
        // Refreshes at once so the box shows the new module's message; a null module shows null.
        refresh();
    }

    //------------------Informative panel
    @Override
    public clInformativePanel createInformationPanel() {
        clInformativePanel info = new clInformativePanel(this);

        info.add(new clInformativePanel.Information("Value") {

            @Override
            public String refreshMessage() {
                //TODO: Remove try-catch with a more safe code
                try {
                    // Any exception while reading the value is logged to log4 and the panel shows
                    // "---" instead.
                    float v = module._giveValue(-1);
                    return Float.toString(v);
                } catch (Exception ex) {
                    ATVSTECentral.logger().log4.println(ex);
                }
                return "---";
            }
        });

        info.add(new clInformativePanel.Information("Out") {

            @Override
            public String refreshMessage() {
                itOutMsg out = module.getProducedMsg();
                // Only an itMidiOutMsg can be completed, so any other output type, or none, shows
                // "---".
                if (out == null || !(out instanceof itMidiOutMsg)) {
                    return "---";
                }
                return ((itMidiOutMsg) out)._Complete(-1).toString();
            }
        });
        return info;
    }//End CreateInformationPanel()

    @Override
    public boolean removeListedMessage(itOutMsg message) {
        if (this.lister != null) {
            // Removal is delegated to the lister; without one, false is returned.
            return this.lister.removeListedOutMsg(message);
        }
        return false;
    }

//------------------Popup
    private class clComboMessageOut_Popup extends clComboMessagePopup<itOutMsg> {

        private itOutMsgsLister msgslister = null;

        clComboMessageOut_Popup(itOutMsgsLister msgslister) {
            this.msgslister = msgslister;
        }

        @Override
        public void showPopup() {
            nodeList.clear();
            // The null entry leads the list so the output can be cleared.
            nodeList.add(new MessageNode(null, false, "(none)"));   //Not possible to typeInMessage
            if (msgslister != null) {
                for (DefaultNode<itOutMsg> node : msgslister.ListOutMsgs()) {
                    nodeList.add(node);
                    if (node instanceof TitleNode) {
                        Class mc = ((TitleNode) node).messageClass;
                        if (itMessageCreatableFromScratch.class.isAssignableFrom(mc)) {
                            // The creation entry goes directly after its creatable title.
                            nodeList.add(new NewMessageNode(mc));
                        }
                    }
                }
            }
            super.showPopup();
        }
    }//End class clComboMessageOut_Popup
}
