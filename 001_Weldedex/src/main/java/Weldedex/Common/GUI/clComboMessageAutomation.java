/*
 * Binds a message combo box to an itAutomatable owner so the user can pick the automation message
 * that drives it. A choice goes through setMessage into the owner and is reported to the optional
 * lister. refresh then reads the owner back, so the box shows what the owner really holds. The
 * popup is rebuilt from the lister's automation nodes each time it opens, and the information
 * panel shows the chosen message's current value.
 */
package Weldedex.Common.GUI;

import Weldedex.Common.Compute.clMidiMsgAutomation;
import Weldedex.Common.Compute.itAutomatable;
import Weldedex.Common.Compute.itMessageCreatableFromScratch;
import Weldedex.Common.Compute.itValueGiver;
import Weldedex.Common.GUI.MessageDisplayer.clComboMessagePopup;
import Weldedex.Common.Misc.ATVSTECentral;
import Weldedex.Common.Misc.itAutomationsMsgsLister;

import java.beans.PropertyChangeListener;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class clComboMessageAutomation extends clComboMessage<itValueGiver> implements PropertyChangeListener {
    private itAutomatable automatable = null;
    private itAutomationsMsgsLister lister;
    static String nullMessageDesc = "(none)";
    static String cstMessageDesc = "<html><nobr>(none) <b>+</b></nobr></html>";

    /**
     * parent is used only when it implements itAutomationsMsgsLister. Any other parent leaves
     * lister null, so the popup offers just the null entry and removals return false.
     */
    public clComboMessageAutomation(Object parent, itAutomatable automatable) {
        if (parent instanceof itAutomationsMsgsLister) {
            this.lister = (itAutomationsMsgsLister) parent;
        }
        //Define displayer and popup
        super.removeMessageDisplayer(null);    //RaZ
        super.addMessageDisplayer(clMidiMsgAutomation.class, DisplayerMidiAutomation.class);
        super.addMessageDisplayer(null, DisplayerDefaultAutomation.class);
        // The popup keeps the lister it is given here, so lister must already be assigned above.
        this.setPopup(new clComboMessageAutomation_Popup(lister));

        //Data
        this.automatable = automatable;

        this.setToolTipText("Select an automation message");
        // Shows the owner's current message at once; with a null automatable the box shows null.
        refresh();
    }

    public void refresh() {
        // Calls super.setMessage rather than the override, so refreshing only changes the display
        // and never writes back into the owner.
        super.setMessage(this.automatable != null ? this.automatable.getAutomationMessage() : null);
    }

    @Override
    public void setMessage(itValueGiver message) {
        // Without an owner there is nowhere to store the choice, so the attempt is only logged and
        // the display stays as it is.
        if (this.automatable == null) {
            ATVSTECentral.logger().log2.println("Attempt of setting the message for a clComboMessageAutomation not controlled by a automatable object.");
            return;
        }
        try {
            this.automatable.setAutomationMessage(message);
            if (lister != null) {
                lister.informNewAutomationMessageCreated(message);
            }
        } catch (ClassCastException ex) {
            JOptionPane.showMessageDialog(this, "You tried to use a non automation message as an automation message", ATVSTECentral.ApplicationName(), JOptionPane.WARNING_MESSAGE);
            return;
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this), ex.getMessage(), ATVSTECentral.ApplicationName(), JOptionPane.WARNING_MESSAGE);
            return;
        } finally {
            // Runs after the returns in the catch blocks too, so a refused choice is replaced in
            // the box by the message the owner kept.
            refresh();
        }
    }

    @Override
    public boolean removeListedMessage(itValueGiver message) {
        if (lister != null) {
            return lister.removeListedAutomationMsg(message);
        }
        return false;
    }

    //------------------Informative panel
    @Override
    public clInformativePanel createInformationPanel() {
        clInformativePanel info = new clInformativePanel(this);

        info.add(new clInformativePanel.Information("Value") {

            @Override
            public String refreshMessage() {
                itValueGiver completer = automatable != null ? automatable.getAutomationMessage() : null;
                if (completer == null) {
                    return "---";
                }
                // A value of 0.5f is shown as "0.5"; a null owner or a null message gives "---".
                return Float.toString(completer._getValue(-1));
            }
        });

        return info;
    }

//------------------Popup
    private class clComboMessageAutomation_Popup extends clComboMessagePopup<itValueGiver> {

        private itAutomationsMsgsLister msgslister = null;

        clComboMessageAutomation_Popup(itAutomationsMsgsLister msgslister) {
            this.msgslister = msgslister;
        }

        @Override
        public void showPopup() {
            //Update content
            nodeList.clear();
            // The null entry always comes first so the automation can be cleared.
            nodeList.add(new MessageNode(null, false, nullMessageDesc));
            if (msgslister != null) {
                for (DefaultNode<itValueGiver> node : msgslister.ListAutomationsMsgs()) {
                    nodeList.add(node);
                    // A title whose class implements itMessageCreatableFromScratch is followed
                    // directly by a creation node for that class. For lister nodes [title A
                    // (creatable), m1, title B, m2] the list becomes [none, title A, new A, m1,
                    // title B, m2].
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
    }
}
