/*
 * Edits a duration parameter with a panel built on the integer panel, whose value field is a time
 * spinner, plus a unit selector that switches between seconds and beats through the parameter's
 * from-tempo flag. When the parameter can be released by a message, the panel also gets a releaser
 * combo in the "REL" card of the data panel and a "released" mode choice. Picking that mode
 * requires the owning module to have a trigger message. refresh keeps the unit, releaser and mode
 * display in step with the parameter. For a TIME envelope parameter, it enables the sibling VALUE
 * panel only while no release message is set.
 */
package Weldedex.Common.GUI;

import Weldedex.Common.Compute.GenericException;
import Weldedex.Common.Compute.clEnvelopPoint;
import Weldedex.Common.Compute.clParamAbstract;
import Weldedex.Common.Compute.clParamDuration;
import Weldedex.Common.Compute.itReleasable;
import Weldedex.Common.Compute.itReleaseMsg;
import Weldedex.Common.Compute.itTriggerable;
import Weldedex.Common.Compute.itValuableFromTrigger;
import Weldedex.Common.Misc.ATVSTECentral;
import Weldedex.Zweegui.clComboBox;
import Weldedex.Zweegui.clMultipleToggleButtonOption;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class clParamPanelDuration extends clParamPanelInt
{
    /**
     * Sibling VALUE panel with the same parameter id, filled by FindValueParam for TIME parameters
     * and left null otherwise.
     */
    private clParamPanelAbstract valueForTimeParam = null;
    private boolean valueForTimeParamLookupDone = false;

    protected clParamDuration param;
    clComboBox lstUnit;
    clComboMessageReleaser lstReleaser;

    clParamPanelDuration(itModulePanel parent, clParamDuration p)
    {
        super(parent, p, false);
        param = p;

        // The design flag stays true while components are built and is cleared afterwards even
        // when jbInit throws, because the exception is only logged here.
        design = true;
        try
        {
            jbInit();
        }
        catch (Exception ex)
        {
            ex.printStackTrace(ATVSTECentral.logger().log1);
        }
        design = false;
    }

    private void FindValueParam()
    {
        String name = this.param.getShortName();

        // Only a TIME parameter looks for a partner; the key joins the VALUE label with this
        // parameter's id, so the match is the VALUE parameter sharing that id.
        if (clEnvelopPoint.enDefEnvParamTypes.TIME.getLabel().equals(name))
            valueForTimeParam = (clParamPanelAbstract) this.parent.getParamPanels().get(clParamAbstract.buildParamName(clEnvelopPoint.enDefEnvParamTypes.VALUE.getLabel(), this.param.getId()));
    }

    @Override
    protected void jbInit() throws Exception
    {
        // The spinner is assigned before super.jbInit(false) runs, so the inherited setup sees
        // this time spinner.
        txtValue = new clTimeSpinner();
        super.jbInit(false);

        // Item values match the from-tempo flag: 0 is seconds and 1 is beats, as read in
        // actionPerformed and set in refresh.
        int[] values =
                {0, 1};
        JLabel[] labels =
                {new JLabel("sec."), new JLabel("beats")};
        lstUnit = new clComboBox(values, labels);
        lstUnit.setActionCommand("Units");
        SetStandardSize(lstUnit, SMALL);
        lstUnit.addActionListener(this);
        // Inserted at index 1, so the unit combo follows the first component of the normal panel.
        panNormal.add(lstUnit, 1);

        if (this.param instanceof itReleasable)
        {
            JComponent panRel;

            panRel = new clParamPanelBox();
            lstReleaser = new clComboMessageReleaser(parent.getContainingApplication(), (itReleasable) this.param);
            SetStandardSize(lstReleaser, 175);
            lstReleaser.addPropertyChangeListener("value", this);
            panRel.add(lstReleaser);
            panCLData.add(panRel, "REL");

            // Create the toggle buttons options
            ImageIcon icon = ATVSTECentral.IconCreator().createIcon("modereleaser.png");

            // Selecting this choice goes through ToggleModePanels with update, which throws when
            // the module has no trigger message.
            this.btnMode.addChoice(new clMultipleToggleButtonOption("released", icon, "Waits to be released by message")
            {
                @Override
                public void choiceSelected(ActionEvent e) throws Exception
                {
                    clParamPanelDuration.this.ToggleModePanels("released", true);
                }
            });
        }

        refresh();
    }

    @Override
    public void refresh()
    {
        itReleaseMsg releaser = null;

        super.refresh();
        // Maps the tempo flag back to the combo value: 1 for beats, 0 for seconds.
        lstUnit.setSelectedItem(this.param.isFromTempo() ? 1 : 0);

        if (this.param instanceof itReleasable)
        {
            this.lstReleaser.refresh();
            releaser = ((itReleasable) this.param).getReleaseMessage();

            // Enable/disable Value parameter
            if (!this.valueForTimeParamLookupDone)
                FindValueParam();
            if (this.valueForTimeParam != null)
                this.valueForTimeParam.setEnabled(releaser == null);

            try  // the Mode Panel's choice is matching the param content
            {
                // Only a set release message forces the "released" card, and it is shown without
                // update so the parameter is not changed; failures such as a module without a
                // trigger message are logged, not thrown.
                if (releaser != null)
                    ToggleModePanels("released", false);
            }
            catch (Exception ex)
            {
                ATVSTECentral.logger().log3.println("Cannot show the correct Mode panel because of "+ex.toString());
            }
        }
    }

    @Override
    protected void ToggleModePanels(String mode, boolean withUpdate) throws Exception
    {
        if ("value".equals(mode) || "note".equals(mode) || "trigger".equals(mode))
        {
            // Leaving released mode with update clears the release message and refreshes the combo
            // so it shows none.
            if (withUpdate && (this.param instanceof itReleasable))
            {
                ((itReleasable) this.param).setReleaseMessage(null);
                this.lstReleaser.refresh();
            }
        }
        else if ("released".equals(mode))
        {
            // Released mode is refused unless the module is triggerable and has a trigger message.
            if (!(this.param.module instanceof itTriggerable) || (((itTriggerable) this.param.module).getTriggerMessage() == null))
                throw new GenericException("The trigger cannot be (none)");

            // With update, the parameter's trigger value giver is cleared before the REL card is
            // shown.
            if (withUpdate && (this.param instanceof itValuableFromTrigger))
                ((itValuableFromTrigger) this.param).setTriggerValueGiver(null);
            ((CardLayout) panCLData.getLayout()).show(panCLData, "REL"); // FROM PARENT !!

        }

        // The parent class then handles every mode as well, including released.
        super.ToggleModePanels(mode, withUpdate);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource().equals(lstUnit))
        {
            // Combo value 1 (beats) makes the parameter follow the tempo; refresh then updates the
            // display.
            this.param.setFromTempo(((Integer) lstUnit.getSelectedItem()).intValue() == 1);
            refresh();
        }
        else
            super.actionPerformed(e);
    }

    @Override
    public void propertyChange(PropertyChangeEvent e)
    {
        super.propertyChange(e);

        // The releaser combo is registered only for its "value" property, so a new release message
        // refreshes the panel and updates the VALUE panel and mode card.
        if (e.getSource().equals(lstReleaser))
        {
            refresh();

        }
    }
}
