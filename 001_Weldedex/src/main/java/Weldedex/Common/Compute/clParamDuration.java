package Weldedex.Common.Compute;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class clParamDuration extends clParamAuto {
	
	protected boolean fromTempo = true; // enable link with host tempo. If true, param value is in beat and converted in microseconds (relatively to Ensemble tempo). If false, param value is in microseconds.
	public static final float DefIncrement = 100000; // 0.1 seconds

	//	constructor
	public clParamDuration(clModuleAbstract module, String Name, float InitialValue, float InitialSensivity) {
		super(module, Name,InitialValue, InitialSensivity, 0, Float.MAX_VALUE ,DefIncrement);
	}

	public void setFromTempo(boolean fromTempo) {
		this.fromTempo = fromTempo;
	}

	public boolean isFromTempo() {
		return fromTempo;
	}
	
	@Override
	public float _getValue(long now, itRuntimeMsg trigger) {
		// Computed once per timestamp. A call with the same or an earlier now returns the cached
		// value.
		if(now > lastComputedTime) {
			// In SHIFT the sensitivity is multiplied by 1,000,000, so a sensitivity of 1 shifts
			// the value by 1,000,000 units. STRETCH uses the plain sensitivity.
			_performAutomation(now, _getBaseValue(now, trigger), ((getAutomationMode()==clParamAuto.enAutomationMode.SHIFT ? 
					sensivity * 1000000 :         // yes the factor is sent as the computer thinks it is "Shift" (but it could be Stretch)
					sensivity                     // if not shift it's likely to be "Stretch"
				)));
			lastComputedTime = now;
			// Negative results are clamped to zero before any tempo conversion.
			if(value < 0) value = 0;
			// 1,000,000 units count as one beat. For example, 2,000,000 with a beat length of
			// 500,000 gives 1,000,000.
			if(fromTempo && value > 0) {
				value = value / 1000000f * this.module.parent.ensemble.metronome.getBeatLength();
			}
		}
		return value;
	}

	/**
	 * Recomputes for now and divides the result by the beat length.
	 */
	public float getValueInBeats(long now){
		_getValue(now);
		if(value < 0) value = 0;
		return value / this.module.parent.ensemble.metronome.getBeatLength();
	}

	@Override
	public Element DescribeAsXML(Document doc) {
		Element elParam = super.DescribeAsXML(doc);
		
		Element elValue = doc.createElement("fromtempo");
		elValue.setTextContent(Boolean.toString(fromTempo));
		elParam.appendChild(elValue);

		return elParam;
	}
	@Override
	protected void FillFromXML(Element elParam, DefaultEnsemble ensemble, List<Exception> warnings) throws LoadException{
		super.FillFromXML(elParam, ensemble, warnings);
		
		// fromTempo
		try {
			// parseBoolean gives false for any text other than "true" in any case. Only a missing
			// element produces a warning.
			boolean fromtempo = Boolean.parseBoolean(elParam.getElementsByTagName("fromtempo").item(0).getTextContent());
			setFromTempo(fromtempo);
		} catch (Exception ex) {
			warnings.add(new LoadException(toString() + ": Cannot retrieve time param's Fromtempo flag", ex));
		}

	}

}
