package Weldedex.Common.GUI;

import Weldedex.Common.Compute.clModuleLFO;
import Weldedex.Common.Compute.clParamAbstract;
import Weldedex.Common.Misc.ATVSTECentral;

import javax.swing.event.ChangeEvent;

/**
 * The form factor of an LFO: the slider of clParamPanelEnvFormFactor, with the
 * icons of the LFO form (clModuleLFO) chosen in the LFOForm panel.
 */
public class clParamPanelLFOFormFactor extends clParamPanelEnvFormFactor
{
    clParamPanelLFOFormFactor(itModulePanel parent, clParamAbstract p, clParamPanelAbstract pLFOForm)
    {
        super(parent, p, pLFOForm);
    }

    /**
     * Listens to the LFO form
     */
    @Override
    public void stateChanged(ChangeEvent e)
    {
        String form;
        switch ((int) pEnvForm.param.getInitialValue())
        {
            case clModuleLFO.LFOSIN: form = "formsin"; break;
            case clModuleLFO.LFOSQA: form = "formsqa"; break;
            default: form = null; break; // no icons for the triangle
        }
        icoMin.setIcon(form != null ? ATVSTECentral.IconCreator().createIcon(form + "-.png") : null);
        icoMax.setIcon(form != null ? ATVSTECentral.IconCreator().createIcon(form + "+.png") : null);
        repaint();
    }
}
