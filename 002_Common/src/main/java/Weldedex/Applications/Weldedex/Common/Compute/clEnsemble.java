/*
 * Extends the base ensemble with two options: the MIDI thru mode read by ATVSTE.Process, and a
 * pitch bend ratio. Both are persisted in the ensemble's XML options and exposed through
 * setPreference/getPreference as "MidiThru" and "PitchBendRatio". Setters validate the value, mark
 * the ensemble changed, and fire a property change on the application only when this ensemble is
 * the current one.
 */
package Weldedex.Applications.Weldedex.Common.Compute;

import Weldedex.Common.Compute.DefaultEnsemble;
import Weldedex.Common.Compute.DefaultWeldedexApplication;
import Weldedex.Common.Misc.ATVSTECentral;

import java.io.File;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class clEnsemble extends DefaultEnsemble {

    private int midiThru;
    private float pitchbendRatio;
    private static final int defautMidiThru = ATVSTE.MIDITHRUNONE;
    private static final float defaultPitchbendRatio = 4;

    /**
     * Only this constructor assigns the defaults directly; SetOptionsFromXML assigns them when
     * reading an option fails.
     */
    public clEnsemble(int nbVSTParameters, float defaultBpm) {
        super(nbVSTParameters, defaultBpm);
        midiThru = defautMidiThru;
        pitchbendRatio = defaultPitchbendRatio;
    }

    public clEnsemble(File file, int nbVSTParameters, float defaultBpm) throws Exception {
        super(file, nbVSTParameters, defaultBpm);
    }

    public clEnsemble(File file, int nbVSTParameters, float defaultBpm, boolean CreateAsNew) throws Exception {
        super(file, nbVSTParameters, defaultBpm, CreateAsNew);
    }

    public clEnsemble(byte[] data, int nbVSTParameters, float defaultBpm) throws Exception {
        super(data, nbVSTParameters, defaultBpm);
    }

    public clEnsemble(Document document, int nbVSTParameters, float defaultBpm) throws Exception {
        super(document, nbVSTParameters, defaultBpm);
    }

    @Override
    protected void SetOptionsFromXML(final Element elOptions, List<Exception> warnings) {
        super.SetOptionsFromXML(elOptions, warnings);

        // A missing tag (item(0) is null), a non-numeric text or a rejected value all fall back to
        // the default without adding a warning.
        try {
            ATVSTECentral.logger().log2.println("\tGetting the midithru mode");
            int value = Integer.parseInt(elOptions.getElementsByTagName("midithru").item(0).getTextContent());
            setMidiThru(value);
        } catch (Exception ex) {
            setMidiThru(defautMidiThru);
        }

        try {
            ATVSTECentral.logger().log2.println("\tGetting the pitchbend ratio");
            setPitchBendRatio(Float.parseFloat(elOptions.getElementsByTagName("pitchbendratio").item(0).getTextContent()));
        } catch (Exception ex) {
            setPitchBendRatio(defaultPitchbendRatio);
        }
    }

    @Override
    protected Element WriteOptionsAsXML(final Document document) {
        // Tag names must match those read in SetOptionsFromXML, or saved values would reload as
        // defaults.
        Element elOptions = super.WriteOptionsAsXML(document);

        Element el = document.createElement("midithru");
        el.setTextContent(Integer.toString(getMidiThru()));
        elOptions.appendChild(el);

        el = document.createElement("pitchbendratio");
        el.setTextContent(Float.toString(getPitchBendRatio()));
        elOptions.appendChild(el);

        return elOptions;
    }

    public void setMidiThru(final int midiThru) throws IllegalArgumentException {
        // Only the three ATVSTE thru constants are accepted.
        if (midiThru != ATVSTE.MIDITHRUALL && midiThru != ATVSTE.MIDITHRUNOOUT && midiThru != ATVSTE.MIDITHRUNONE)
            throw new IllegalArgumentException("Illegal Midi Thru option");

        // Setting the current value is a no-op: the ensemble is not marked changed and no event
        // fires.
        if (midiThru != this.midiThru) {
            int oldMidiThru = this.midiThru;
            this.midiThru = midiThru;
            IndicateStateChanged();

            // The property change fires only when this ensemble is the application's current one.
            DefaultWeldedexApplication atvste = (DefaultWeldedexApplication) (ATVSTECentral.Application());
            if (this.equals(atvste.getCurrentEnsemble()))
                atvste.firePropertyChange("MidiThru", oldMidiThru, this.midiThru);
        }
    }

    public int getMidiThru() {
        return midiThru;
    }

    public void setPitchBendRatio(final float pbr) throws IllegalArgumentException {
        // Accepted range is above 0 up to 127. For example, 0.5 and 127 pass, while 0 and 128
        // throw.
        if (pbr <= 0 || pbr > 127)
            throw new IllegalArgumentException("Illegal PitchBend Ratio value. Cannot be 0, nor higher than 127");

        if (pbr != pitchbendRatio) {
            float oldPbr = pitchbendRatio;
            pitchbendRatio = pbr;
            IndicateStateChanged();

            DefaultWeldedexApplication atvste = (DefaultWeldedexApplication) (ATVSTECentral.Application());
            if (this.equals(atvste.getCurrentEnsemble()))
                atvste.firePropertyChange("PitchBendRatio", oldPbr, pitchbendRatio);
        }
    }

    public float getPitchBendRatio() {
        return pitchbendRatio;
    }

    @Override
    public void setPreference(String pref, String value) throws IllegalArgumentException {
        if ("MidiThru".equals(pref)) {
            // A non-numeric value throws NumberFormatException before the setter's range check.
            int midithru = Integer.parseInt(value);
            setMidiThru(midithru);
        } else if ("PitchBendRatio".equals(pref)) {
            float pbr = Float.parseFloat(value);
            setPitchBendRatio(pbr);
        } else
            super.setPreference(pref, value);
    }

    @Override
    public String getPreference(String pref, String def) {
        // For these two keys, def is ignored because the option always has a value.
        if ("MidiThru".equals(pref))
            return String.valueOf(getMidiThru());
        else if ("PitchBendRatio".equals(pref))
            return String.valueOf(getPitchBendRatio());
        else
            return super.getPreference(pref, def);
    }
}
