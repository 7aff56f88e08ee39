package Weldedex.Applications.Weldedex.Common.Compute;

import Weldedex.Common.Compute.DefaultEnsemble;
import Weldedex.Common.Compute.LoadException;
import Weldedex.Common.Compute.RegisteringException;
import Weldedex.Common.Compute.clMidiMsg;
import Weldedex.Common.Compute.clMidiMsgFull;
import Weldedex.Common.Compute.clModuleAbstractMidiTool;
import Weldedex.Common.Compute.clModules;
import Weldedex.Common.Compute.clParamAbstract;
import Weldedex.Common.Compute.clParamList;
import Weldedex.Common.Compute.itMidiProducer;

import java.util.List;

import javax.sound.midi.ShortMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Passes a message through unchanged when every active field filter accepts it. Otherwise the
 * message is dropped.
 */
public class clModuleMidiFilter extends clModuleAbstractMidiTool {

    /**
     * Status values are the keys of StatusNames, in that map's iteration order; this is the value
     * list of the status parameter.
     */
    protected final static float[] status;

    static {
        status = new float[clMidiMsg.StatusNames.size()];
        int i = 0;
        for (int st : clMidiMsg.StatusNames.keySet())
            status[i++] = st;
    }
    private clParamMidiFilterStatus parStatus;
    private clParamMidiFilter parNote;
    private clParamMidiFilter parAmount;
    private clParamMidiFilter parChannel;

    /**
     * List parameter over MIDI statuses. It only allows OFF, EQUAL and DIFF filtering.
     */
    public class clParamMidiFilterStatus extends clParamList {

        private enFilterMode filterMode = enFilterMode.OFF;
        private int midiByte;

        public clParamMidiFilterStatus(final clModuleMidiFilter module, final String Name, final float InitialValue, int midiByte) throws NullPointerException {
            super(module, Name, InitialValue, clModuleMidiFilter.status);
            this.midiByte = midiByte;
        }

        /**
         * Sets the filterMode attribute of this parameter
         * 
         * @param filterMode
         *            The new filterMode value
         */
        public void setFilterMode(final enFilterMode filterMode) {
            // Ordering modes are rejected for statuses. When loading, such a value becomes a
            // warning and the previous mode is kept.
            if (filterMode == enFilterMode.GREATER || filterMode == enFilterMode.LESSER)
                throw new IllegalArgumentException("Invalid filtering mode");

            this.filterMode = filterMode;
        }

        /**
         * Gets the filterMode attribute of this parameter
         * 
         * @return The filterMode value
         */
        public enFilterMode getFilterMode() {
            return filterMode;
        }

        /**
         * True si l'entree midi est un clMidiMsg et que l'octet correspondant n'est pas inconnu
         */
        @Override
        public boolean isAvailable() {
            // Unavailable without a source. Any source that is not a clMidiMsg is assumed to
            // provide the byte.
            itMidiProducer source = ((clModuleAbstractMidiTool) module).getSource();
            if (source == null)
                return false;
            if (source instanceof clMidiMsg) {
                return (((clMidiMsg) source).get(getByte()) != clMidiMsg.PARAM_UNUSED);
            } else
                return true;
        }

        public int getByte() {
            return midiByte;
        }

        /**
         * Describe the param as a XML element
         * 
         * @param doc
         *            The DOM Document that will be parent of the element
         * @return The <'param'> element created
         */
        @Override
        public Element DescribeAsXML(final Document doc) {
            Element elParam = super.DescribeAsXML(doc);

            Element elFM = doc.createElement("filterMode");
            elFM.setTextContent(filterMode.name());
            elParam.appendChild(elFM);

            return elParam;
        }

        /**
         * Set params options from XML element <'param'>
         * 
         * @param elParam
         *            The <'param'> element
         * @param ensemble
         *            The clEnsemble loaded (for reference to already loaded modules)
         * @param warnings
         *            A list that can be filled by an Exception if something fails
         * @exception LoadException
         *                If something fails that can stop all the ensemble loading
         */
        @Override
        protected void FillFromXML(final Element elParam, DefaultEnsemble ensemble, List<Exception> warnings) throws LoadException {
            super.FillFromXML(elParam, ensemble, warnings);

            try {
                // A missing filterMode element or an unknown name adds a warning rather than
                // aborting the load, and the mode is left unchanged.
                setFilterMode(enFilterMode.valueOf(elParam.getElementsByTagName("filterMode").item(0).getTextContent()));
            } catch (Exception ex) {
                warnings.add(new LoadException(toString() + ": Cannot retrieve param's filterMode", ex));
            }
        }
    }

    public clModuleMidiFilter(final clModules parent, final long id) throws IllegalArgumentException, RegisteringException {
        super(parent, id);
    }

    protected void InitParams() throws NullPointerException {
        // The last argument is the message byte index: 0 status, 1 amount, 2 note, 3 channel.
        // These must match the v[] indices used in remap.
        parStatus = new clParamMidiFilterStatus(this, "RemapperStatus", ShortMessage.NOTE_ON, 0);
        parAmount = new clParamMidiFilter(this, "RemapperVolume", 100, 1, 0, 127, 1, 1);
        parNote = new clParamMidiFilter(this, "RemapperNote", 60, 1, 0, 127, 1, 2);
        parChannel = new clParamMidiFilter(this, "RemapperChannel", 0, 1, 0, 15, 0, 3);
    }

    public clParamAbstract[] Params() {
        // Display order puts note before amount, which differs from byte order.
        return new clParamAbstract[]{parStatus, parNote, parAmount, parChannel};
    }

    public int SuperType() {
        return clModuleConstructor.MODULEMIDITOOLFAMILY;
    }

    @Override
    public int Type() {
        return clModuleConstructor.MODULEMIDIFILTER;
    }

    /**
     * Channel, note and amount are checked only when the message uses that byte; status is always
     * checked. Any failing check returns null. Example: note mode EQUAL with value 60 keeps note
     * 60 and drops note 61. The surviving message is returned as the same instance.
     */
    protected clMidiMsgFull[] remap(final long now, final clMidiMsgFull msg) {
        float[] v = msg.getBytes();

        /*  Canal */
        if (v[3] != clMidiMsg.PARAM_UNUSED) {
            final enFilterMode fm = parChannel.getFilterMode();
            if (!fm.compareValue(v[3], parChannel._getValue(now, msg)))
                return null;
        }

        /*  Note */
        if (v[2] != clMidiMsg.PARAM_UNUSED) {
            final enFilterMode fm = parNote.getFilterMode();
            if (!fm.compareValue(v[2], parNote._getValue(now, msg)))
                return null;
        }

        /*  Amount */
        if (v[1] != clMidiMsg.PARAM_UNUSED) {
            final enFilterMode fm = parAmount.getFilterMode();
            if (!fm.compareValue(v[1], parAmount._getValue(now, msg)))
                return null;
        }

        final enFilterMode fm = parStatus.getFilterMode();
        if (!fm.compareValue(v[0], parStatus._getValue(now, msg)))
            return null;

        clMidiMsgFull[] outs = new clMidiMsgFull[1];
        outs[0] = msg;
        return outs;
    }

    /**
     * A message is compatible when the trigger of this module accepts it.
     */
    public boolean _isCompatibleOut(clMidiMsgFull msg) {
        // Without a trigger no message is compatible.
        if (trigger == null)
            return false;
        return (((itMidiProducer) trigger)._isCompatibleOut(msg));
    }

    /**
     * Filtering rule applied with the message value as v1 and the parameter value as v2. Floats
     * are compared exactly.
     */
    public enum enFilterMode {

        OFF, EQUAL {

            @Override
            public boolean compareValue(final float v1, final float v2) {
                return (v1 == v2);
            }
        },
        DIFF {

            @Override
            public boolean compareValue(final float v1, final float v2) {
                return (v1 != v2);
            }
        },
        GREATER {

            @Override
            public boolean compareValue(final float v1, final float v2) {
                // Passes only when the message value is strictly above the parameter.
                return (v1 > v2);
            }
        },
        LESSER {

            @Override
            public boolean compareValue(final float v1, final float v2) {
                // Passes only when the message value is strictly below the parameter.
                return (v1 < v2);
            }
        };

        /**
         * Use this function to compare values rather than checking the mode. OFF accepts every value.
         * 
         * @param v1
         *            value of the message
         * @param v2
         *            value of the parameter
         * @return true if v1 validate the parameter, false otherwise
         */
        public boolean compareValue(float v1, float v2) {
            return true;
        }
    }

    /**
     * Integer MIDI parameter used as a filter threshold. Its value never comes from the incoming
     * message.
     */
    public class clParamMidiFilter extends clParamMidiInt {

        private enFilterMode filterMode = enFilterMode.OFF;

        public clParamMidiFilter(final clModuleMidiFilter module, final String Name, final float InitialValue, final float InitialSensitivity, final float min, final float max, final float inc, final int midiByte) throws NullPointerException {
            super(module, Name, InitialValue, InitialSensitivity, min, max, inc, midiByte);

            // Goes through the override below, which accepts only false.
            setFromMessage(false);
        }

        public clParamMidiFilter(final clModuleMidiFilter module, final String Name, final float InitialValue, final float InitialSensitivity, final int midiByte) throws NullPointerException {
            super(module, Name, InitialValue, InitialSensitivity, midiByte);

            setFromMessage(false);
        }

        /**
         * Sets the filterMode attribute of this parameter
         * 
         * @param filterMode
         *            The new filterMode value
         */
        public void setFilterMode(final enFilterMode filterMode) {
            // Unlike the status parameter, every mode is accepted here.
            this.filterMode = filterMode;
        }

        /**
         * Gets the filterMode attribute of this parameter
         * 
         * @return The filterMode value
         */
        public enFilterMode getFilterMode() {
            return filterMode;
        }

        /**
         * True si l'entree midi est un clMidiMsg et que l'octet correspondant n'est pas inconnu
         */
        @Override
        public boolean isAvailable() {
            itMidiProducer source = ((clModuleAbstractMidiTool) module).getSource();
            if (source == null)
                return false;
            if (source instanceof clMidiMsg) {
                return (((clMidiMsg) source).get(getByte()) != clMidiMsg.PARAM_UNUSED);
            } else
                return true;
        }

        @Override
        public void setFromMessage(final boolean fromMessage) {
            // Taking the value from the source would make every comparison test the message
            // against itself.
            if (fromMessage)
                throw new IllegalArgumentException("This parameter cannot gets its value from the source");
            super.setFromMessage(fromMessage);
        }

        /**
         * Describe the param as a XML element
         * 
         * @param doc
         *            The DOM Document that will be parent of the element
         * @return The <'param'> element created
         */
        @Override
        public Element DescribeAsXML(final Document doc) {
            Element elParam = super.DescribeAsXML(doc);

            Element elFM = doc.createElement("filterMode");
            elFM.setTextContent(filterMode.name());
            elParam.appendChild(elFM);

            return elParam;
        }

        /**
         * Set params options from XML element <'param'>
         * 
         * @param elParam
         *            The <'param'> element
         * @param ensemble
         *            The clEnsemble loaded (for reference to already loaded modules)
         * @param warnings
         *            A list that can be filled by an Exception if something fails
         * @exception LoadException
         *                If something fails that can stop all the ensemble loading
         */
        @Override
        protected void FillFromXML(final Element elParam, DefaultEnsemble ensemble, List<Exception> warnings) throws LoadException {
            super.FillFromXML(elParam, ensemble, warnings);

            try {
                setFilterMode(enFilterMode.valueOf(elParam.getElementsByTagName("filterMode").item(0).getTextContent()));
            } catch (Exception ex) {
                warnings.add(new LoadException(toString() + ": Cannot retrieve param's filterMode", ex));
            }
        }
    }
}
