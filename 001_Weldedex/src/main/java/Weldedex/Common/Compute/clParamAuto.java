/*
 * Integer-style parameter whose computed value can be altered by an automation source. _getValue
 * takes the base value from clParamAbstractInt and passes it, with the sensitivity as factor, to
 * _performAutomation. That method leaves the result in value, and _getValue then stamps
 * lastComputedTime. The mode and the optional itValueGiver decide whether the base is shifted,
 * scaled or left alone. Setting a source registers it with the ensemble's automations before
 * storing it. The mode, sensitivity and source are written to XML and read back from it.
 */
package Weldedex.Common.Compute;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class clParamAuto extends clParamAbstractInt implements itAutomatable{
	
	
	/**
	 * OFF keeps the base value, SHIFT adds to it and STRETCH multiplies it.
	 */
	public static enum enAutomationMode{
		OFF,
		SHIFT,
		STRETCH
	}
	
	
	/**
	 * Null means no source; SHIFT and STRETCH then apply the sensitivity alone.
	 */
	protected itValueGiver AutomationMessage = null;
	protected float sensivity = 1;
	private enAutomationMode automationMode = enAutomationMode.OFF;

	
//	constructor
	public clParamAuto(clModuleAbstract module, String Name,float InitialValue, float InitialSensitivity, float min, float max, float inc
			) throws NullPointerException {
		super(module ,Name,InitialValue,min,max,inc);
		
		this.sensivity = InitialSensitivity;
	}

//	constructor
	public clParamAuto(clModuleAbstract module, String Name,float InitialValue, float InitialSensitivity
			) throws NullPointerException {
		super(module ,Name,InitialValue);
		
		this.sensivity = InitialSensitivity;
	}

	
	@Override
	public float _getValue(long now, itRuntimeMsg trigger) {
		_performAutomation(now, super._getValue(now, trigger), sensivity);
		lastComputedTime = now;
		return value;
	}
	
	
	// the value before automation
	protected final float _getBaseValue(long now, itRuntimeMsg trigger) {
		return super._getValue(now, trigger);
	}

	// still sensitive if automated only +
	protected final void _performAutomation(long now, float base, float factor){

		// Example with base 10 and factor 2: a source giving 0.5 yields 11 under SHIFT and 10
		// under STRETCH. A source that is unavailable at now yields 10. With no source, SHIFT
		// yields 12 and STRETCH 20.
		if(enAutomationMode.OFF.equals(automationMode)){
			value = base;
		}
		else if(AutomationMessage != null && AutomationMessage._isAvailable(now)){

			float am = AutomationMessage._getValue(now);
			if(enAutomationMode.SHIFT.equals(automationMode)) value = base + (am * factor);
			else value = base * am * factor;
		}
		else if(AutomationMessage != null && ! AutomationMessage._isAvailable(now)){
			value = base;
		}
		else if(enAutomationMode.SHIFT.equals(automationMode)) value = base + factor;
		else value = base * factor;

	}
	
	public itValueGiver getAutomationMessage() {
		return AutomationMessage;
	}
	
	public void setAutomationMessage(itValueGiver msg) throws RegisteringException {

		// Registration comes first, so if it throws, the stored source is unchanged and no state
		// change is signalled.
		module.parent.ensemble.automations.register(this, msg);
		this.AutomationMessage = msg;
		module.parent.ensemble.IndicateStateChanged();
	}
	
	public float getSensitivity() {
		return sensivity;
	}

	public float setSensitivity(float sensivity) {
		this.sensivity = sensivity;
		return this.sensivity;
	}
	
	
	public enAutomationMode getAutomationMode() {
		return automationMode;
	}

	public void setAutomationMode(enAutomationMode automationMode) {
		this.automationMode = automationMode;
	}

	@Override
	public Element DescribeAsXML(Document doc) {
		Element elParam = super.DescribeAsXML(doc);
		
		Element elValue = doc.createElement("shift");
		elValue.setTextContent(getAutomationMode().name());
		elParam.appendChild(elValue);

		elValue = doc.createElement("sensitivity");
		elValue.setTextContent(Float.toString(getSensitivity()));
		elParam.appendChild(elValue);

		if(AutomationMessage != null){
			Element elAutoMsg = doc.createElement("automation");
			elParam.appendChild(elAutoMsg);
			elAutoMsg.appendChild(AutomationMessage.DescribeAsXML(doc));
		}
		return elParam;
	}
	@Override
	protected void FillFromXML(Element elParam, DefaultEnsemble ensemble, List<Exception> warnings) throws LoadException {
		super.FillFromXML(elParam, ensemble, warnings);
		
		// automation mode
		try {
			// Each of the three parts is read in its own try, so a missing or bad element adds a
			// warning and the rest still loads.
			String shift = elParam.getElementsByTagName("shift").item(0).getTextContent();
			setAutomationMode(clParamAuto.enAutomationMode.valueOf(shift));
		} catch (Exception ex) {
			warnings.add(new LoadException(toString() + ": Cannot retrieve param's automation mode", ex));
		}

		// sensitivity
		try {
			float sensitivty = Float.parseFloat(elParam.getElementsByTagName("sensitivity").item(0).getTextContent());
			setSensitivity(sensitivty);
		} catch (Exception ex) {
			warnings.add(new LoadException(toString() + ": Cannot retrieve param's sensitivity", ex));
		}

		// Automation
		Element elAuto = (Element)elParam.getElementsByTagName("automation").item(0);
		try {
			if(elAuto != null) {
				elAuto = (Element)elAuto.getElementsByTagName("valuegiver").item(0);
				setAutomationMessage(clAbstractValueGiver.CreateFromXML(elAuto, ensemble, warnings));
			}
			else{
				// No automation element clears any existing source, which still goes through
				// registration.
				setAutomationMessage(null);
			}
		} catch (Exception ex) {
			warnings.add(new LoadException(toString() + ": Cannot add automation message", ex));
		}
	}


}
