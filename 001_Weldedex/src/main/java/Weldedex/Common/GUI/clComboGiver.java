/*
 * Combo listing the value givers offered by the trigger message of an itValuableFromTrigger,
 * headed by a "(none)" entry; choosing an item sets that giver on the valuable. Refresh rebuilds
 * the model only when the trigger differs or the model is still the empty one, then reselects the
 * valuable's current giver. The refresh flag stops re-entry while the listener writes the giver.
 */
package Weldedex.Common.GUI;

import Weldedex.Common.Compute.clAbstractValueGiver;
import Weldedex.Common.Compute.itTriggerMsg;
import Weldedex.Common.Compute.itValuableFromTrigger;
import Weldedex.Common.Compute.itValueGiver;
import Weldedex.Common.Misc.ATVSTECentral;
import Weldedex.Zweegui.clComboBox;
import Weldedex.Zweegui.clComboBoxModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

public class clComboGiver extends clComboBox
{
    private final itValuableFromTrigger valuable;
    private itTriggerMsg trigger = null;
    /**
     * An empty label array, paired with clAbstractValueGiver.noGivers when there is no trigger.
     */
    private final JLabel[] noGiversLabels = new JLabel[0];
    private boolean refresh = true;
    private ActionListener lstChangedListener = new ActionListener() {
        public void actionPerformed (ActionEvent ev)
        {
            if (!refresh) return;
            refresh = false;
            // The "(none)" entry yields null, which is passed on as is.
            itValueGiver giver = (itValueGiver) getSelectedItem();
            valuable.setTriggerValueGiver(giver);
            refresh = true;
        }
    };

    public clComboGiver (itValuableFromTrigger valuable)
    {
        super();
        this.valuable = valuable;
        Refresh();
        addActionListener(lstChangedListener);
    }

    public void Refresh ()
    {
        itValueGiver giver = valuable.getTriggerValueGiver();
        final itTriggerMsg newTrigger = valuable.getTriggerable().getTriggerMessage();
        // The comparison runs both ways so that either side may be null; an empty model forces a
        // first build.
        if ((newTrigger != null && !newTrigger.equals(trigger)) ||
            (trigger != null && !trigger.equals(newTrigger)) ||
            dataModel instanceof clComboBoxModel.EmptyComboBoxModel)
        {
            final itValueGiver[] givers;
            final JLabel[] labels;
            if (newTrigger != null)
            {
                itValueGiver[] proposedGivers = newTrigger.getTriggerValueGivers();
                // A trigger offering 2 givers gives arrays of length 3: givers [null, g0, g1] with
                // labels ["(none)", description of g0, description of g1].
                givers = new itValueGiver[proposedGivers.length + 1];
                labels = new JLabel[proposedGivers.length + 1];
                givers[0] = null;
                labels[0] = new JLabel("(none)");
                for (int i = 0; i < proposedGivers.length; i++)
                {
                    givers[i + 1] = proposedGivers[i];
                    labels[i + 1] = new JLabel(ATVSTECentral.Descriptor().getValueGiverDescription(proposedGivers[i].getValueType()));
                }
                setModel(new clComboBoxModel(givers, labels));
            }
            else
            {
                // With no trigger, the combo shows the shared noGivers list with no labels.
                setModel(dataModel = new clComboBoxModel(clAbstractValueGiver.noGivers, noGiversLabels));
            }
        }
        // Runs whether or not the model was rebuilt, so the selection always follows the
        // valuable's current giver.
        setSelectedItem(giver);
    }

}
