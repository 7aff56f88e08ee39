/*
 * Shows an envelope form factor as a slider bounded by an integer-range parameter, flanked by
 * icons for the current envelope form taken from another panel. Moving the slider writes the
 * parameter's initial value and fires this panel's change event. refresh sets the slider from the
 * parameter without writing back. The panel listens to the envelope-form panel, so a form change
 * swaps the icons: form 0 uses the sin pair, form 1 the sqa pair, and any other form shows none.
 */
package Weldedex.Common.GUI;

import Weldedex.Common.Compute.clParamAbstract;
import Weldedex.Common.Compute.clParamAbstractInt;
import Weldedex.Common.Misc.ATVSTECentral;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class clParamPanelEnvFormFactor extends clParamPanelAbstract implements ChangeListener
{
    private JSlider sldValue = new JSlider();
    clParamPanelEnvFormFactor_sldValue_actionAdapter listener;
    FlowLayout flowLayout1 = new FlowLayout();
    protected JLabel icoMin;
    protected JLabel icoMax;
    protected clParamPanelAbstract pEnvForm;

    clParamPanelEnvFormFactor(itModulePanel parent, clParamAbstract p, clParamPanelAbstract pEnvForm)
    {
        super(parent, p);

        // The slider bounds come from getMin and getMax, which only the integer parameter type
        // provides, so other types are rejected here.
        if (!(p instanceof clParamAbstractInt))
            throw new java.lang.IllegalArgumentException("Only parameters with maximum and minimum can " + "have a clPAramPanelLFOForm as panel");

        // We now register this param as listener
        this.pEnvForm = pEnvForm;
        // Without a form panel the icons stay empty, and refresh skips the icon update that would
        // otherwise dereference it.
        if (pEnvForm != null)
            this.pEnvForm.addChangeListener(this);
        else
            ATVSTECentral.logger().log4.println("Cannot listen to EnvForm because none has been received");

        try
        {
            jbInit();
        }
        catch (Exception ex)
        {
            ex.printStackTrace(ATVSTECentral.logger().log1);
        }
    }

    @Override
    protected void jbInit() throws Exception
    {
        super.jbInit();
        this.setLayout(flowLayout1);
        flowLayout1.setAlignment(FlowLayout.LEFT);
        flowLayout1.setHgap(0);
        flowLayout1.setVgap(0);
        this.labValue.setLabelFor(sldValue);
        
        // Values
        int max = (int)Math.ceil(((clParamAbstractInt) param).getMax());
        int min = (int)Math.floor(((clParamAbstractInt) param).getMin());
        int mid = (int)Math.ceil((((clParamAbstractInt) param).getMax() + ((clParamAbstractInt) param).getMin())/2.0F);
        int inc = (int)Math.ceil(((clParamAbstractInt) param).getInc());

        sldValue.setMaximum(max);
        sldValue.setMinimum(min);
        sldValue.setExtent(0); // an extent would keep the knob below the maximum
        sldValue.setMajorTickSpacing(inc);
        sldValue.setPaintTicks(false);
        // Snapping to ticks spaced by the increment keeps the knob on increment steps.
        sldValue.setSnapToTicks(true);

        SetStandardSize(sldValue, NORMAL);

        listener = new clParamPanelEnvFormFactor_sldValue_actionAdapter(this);
        sldValue.addChangeListener(listener);
        
        // Add icones
        icoMin = new JLabel();
        icoMax = new JLabel();
        
        this.add(icoMin);
        this.add(sldValue);
        this.add(icoMax);
        
        // GO !
        refresh();
    }

    @Override
    public void refresh()
    {
        super.refresh();
        // The listener is detached while the value is set, so a programmatic update neither writes
        // back to the parameter nor fires a change event; it is re-attached afterwards.
        sldValue.removeChangeListener(listener);
        // Math.round of the float initial value gives the nearest int, so 3.5 shows as 4.
        sldValue.setValue(Math.round(param.getInitialValue()));
        sldValue.addChangeListener(listener);
        // Updates the icons directly with a null event, which stateChanged does not read.
        if (pEnvForm!=null)
            this.stateChanged(null);
    }

    public void sldValue_stateChanged(ChangeEvent e)
    {
        try
        {
            param.setInitialValue((float) sldValue.getValue());
        }
        catch (Exception ex)
        {
            // When the value is rejected, the warning dialog is shown and no change is fired, but
            // the slider keeps the rejected position until the next refresh.
            JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this), ex.getMessage(), ATVSTECentral.ApplicationName(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        this.fireStateChanged();
    }

    /** 
     * If it is a clEnvelopPoint parameter, listens to envform
     */
    public void stateChanged(ChangeEvent e)
    {
        // The form value is truncated to int, so 1.7 selects case 1.
        switch ((int)pEnvForm.param.getInitialValue())
        {
            case 0:
                {
                    // sin
                    icoMin.setIcon(ATVSTECentral.IconCreator().createIcon("formsin-.png"));
                    icoMax.setIcon(ATVSTECentral.IconCreator().createIcon("formsin+.png"));
                    break;
                }
            case 1:
                {
                    // sqa
                    icoMin.setIcon(ATVSTECentral.IconCreator().createIcon("formsqa-.png"));
                    icoMax.setIcon(ATVSTECentral.IconCreator().createIcon("formsqa+.png"));
                    break;
                }
            default:
                {
                    icoMin.setIcon(null);
                    icoMax.setIcon(null);
                    break;
                }                
        }
        sldValue.repaint();
    }

    /**
     * Forwards slider change events to sldValue_stateChanged, keeping them apart from the panel's
     * own stateChanged, which handles envelope form changes.
     */
    class clParamPanelEnvFormFactor_sldValue_actionAdapter implements ChangeListener
    {

        private clParamPanelEnvFormFactor adaptee;

        clParamPanelEnvFormFactor_sldValue_actionAdapter(clParamPanelEnvFormFactor adaptee)
        {
            this.adaptee = adaptee;
        }

        public void stateChanged(ChangeEvent e)
        {
            adaptee.sldValue_stateChanged(e);
        }
    }
}
