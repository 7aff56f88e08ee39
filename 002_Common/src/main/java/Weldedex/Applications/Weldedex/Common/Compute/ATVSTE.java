/*
 * Runs one block of MIDI processing. Process steps simulated time from `from` to `to` in steps of
 * RATE. At each step it feeds due incoming events to the current ensemble's watchers, triggers and
 * releasers, applies the ensemble's MIDI thru mode, and collects what every itMidiProducer output
 * yields. The collected events are returned sorted with MidiEventSorter. RATE is recomputed from
 * the metronome tempo and tpb whenever the tempo, the tpb preference or the current ensemble
 * changes, so an ensemble must be current before those calls.
 */
package Weldedex.Applications.Weldedex.Common.Compute;

import Weldedex.Common.Compute.DefaultEnsemble;
import Weldedex.Common.Compute.DefaultMessageConstructor;
import Weldedex.Common.Compute.DefaultWeldedexApplication;
import Weldedex.Common.Compute.MidiEventsStack;
import Weldedex.Common.Compute.clMidiEvent;
import Weldedex.Common.Compute.itMidiOutMsg;
import Weldedex.Common.Compute.itMidiProducer;
import Weldedex.Common.Compute.itModulesConstructor;
import Weldedex.Common.Compute.itOutMsg;
import Weldedex.Common.Misc.ATVSTECentral;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.sound.midi.ShortMessage;

import org.w3c.dom.Document;

/**
 * Construction registers this application, its module constructor and a DefaultMessageConstructor
 * with ATVSTECentral.
 */
public class ATVSTE extends DefaultWeldedexApplication {
    //==================== Midi Thru Options ========================
    public final static int MIDITHRUALL = 1;
    /**
     * With NOOUT, an incoming event is passed through only when no itMidiOutMsg output of the
     * ensemble reports it compatible. NONE passes nothing, and ALL passes every event.
     */
    public final static int MIDITHRUNOOUT = 2;
    public final static int MIDITHRUNONE = 3;

    //==============================================================
    public final Comparator<clMidiEvent> MidiEventSorter = new Comparator<clMidiEvent>() {

        // Orders by timestamp first. On equal timestamps Note Off comes first, then the lower
        // status, then the messages' own ordering, so an ending note is emitted before a note
        // starting at the same instant.
        @Override
        public int compare(clMidiEvent e1, clMidiEvent e2) {
            if (e1.timestamp < e2.timestamp) {
                return -1;
            } else if (e1.timestamp > e2.timestamp) {
                return 1;
            } else {
                int s1 = e1.message.status();
                int s2 = e2.message.status();
                if (s1 != s2) {
                    // Note off (status 128) goes first
                    if (s1 == ShortMessage.NOTE_OFF) {
                        return -1;
                    } else if (s2 == ShortMessage.NOTE_OFF) {
                        return 1;
                    } else {
                        // Two different statuses, neither of them Note Off: the numerically lower
                        // status sorts first.
                        return s1 < s2 ? -1 : 1;
                    }
                } else {
                    return e1.message.compareTo(e2.message);
                }
            }
        }
    };
    //==============================================================
    private float tpb = 1.0f;
    /**
     * Distance between simulated instants in Process, in the timestamps' unit, and 1,000,000 until
     * CalculRATE runs.
     */
    protected long RATE = 1000 * 1000;

    //==============================================================
    public ATVSTE(final int nbVSTParameters) {
        // The public constructor always uses clModuleConstructor as the module constructor.
        this(nbVSTParameters, new clModuleConstructor());
    }

    protected ATVSTE(final int nbVSTParameters, itModulesConstructor constructor) {
        super(nbVSTParameters);
        // Rejected before anything is registered with ATVSTECentral.
        if (constructor == null)
            throw new NullPointerException("A constructor is required for ATVSTE");

        ATVSTECentral.setApplication(this);
        ATVSTECentral.setConstructor(constructor);
        ATVSTECentral.setMessageConstructor(new DefaultMessageConstructor());

        //============================[ Loading preferences ]==============
        try {
            // Defaults to 256 when the preference is absent; an unparsable value leaves tpb at
            // 1.0f.
            tpb = Float.parseFloat(preferences.getProperty("application.tpb", "256"));
        } catch (NumberFormatException ex) {
        }
    }

    //==============================================================
    public clMidiEvent[] Process(MidiEventsStack stackin, long from, long to) {
        List<clMidiEvent> midiouts = new ArrayList<>(256);

        // Index of the next unconsumed event in stackin, carried across steps so each event is
        // handled once, at the first step whose instant reaches its timestamp.
        int i = -1;

        // Read once per block; the cast requires the current ensemble to be a clEnsemble, which
        // every factory below provides.
        int mt = ((clEnsemble) currentEnsemble).getMidiThru();

        // Example: from=0, to=5000, RATE=1953 gives steps at 0, 1953 and 3906. If from > to, no
        // step runs and i stays -1.
        for (long now = from; now <= to; now += RATE) {
            /*
             * Passage par tous les evenements entrants
             */
            if (stackin.size() > 0) {
                ATVSTECentral.logger().log3.println("===" + now + " = Processing " + stackin.size() + " events");

                // Math.max turns the initial -1 into 0. The loop stops at the first event later
                // than now, so events are taken in stack order.
                for (i = Math.max(i, 0); i < stackin.size() && stackin.get(i).timestamp <= now; ++i) {
                    // Watchers, then triggers, then releasers see each event, all at the same
                    // instant now.
                    currentEnsemble.watcheds._informAllHasBeenReceived(now, stackin.get(i).message);
                    currentEnsemble.triggers._Trigger(stackin.get(i).message, now);
                    currentEnsemble.releasers._Release(stackin.get(i).message, now);

                    /*
                     * Le midi thru est fait ici
                     */
                    if (mt == MIDITHRUALL) {
                        midiouts.add(stackin.get(i));
                    } else if (mt == MIDITHRUNOOUT) {
                        boolean midithruit = true;

                        /*
                         * Il faut parcourir la liste des sorties actives pour voir si on n'a pas une sortie
                         * midi qui peut recevoir cet evenement
                         */
                        for (itOutMsg out : currentEnsemble.outs) {
                            // One compatible MIDI output is enough to suppress thru for this
                            // event.
                            if ((out instanceof itMidiOutMsg) && ((itMidiOutMsg) out)._isCompatibleOut(stackin.get(i).message)) {
                                /*
                                 * Une sortie peut recevoir le message midi, on ne fait donc pas de midi
                                 * thru
                                 */
                                midithruit = false;
                                break;
                            }
                        }

                        if (midithruit) {
                            midiouts.add(stackin.get(i));
                        }
                    }
                }
                // i equals the number of events consumed so far in this block.
                ATVSTECentral.logger().log3.println("===Processing has treated " + i + " events");
            }

            /*
             * Executions des controleurs TriggerCommand avec des parametres calcules ou de temps
             */
            currentEnsemble.triggers._TriggerAllComputed(now);

            /*
             * Executions des controleurs ReleaseCommand avec des parametres calcules ou de temps
             */
            currentEnsemble.releasers._ReleaseAllComputed(now);

            /*
             * Paroucrs tous les out midi pour faire leur complete
             */
            for (itOutMsg m : currentEnsemble.outs) {
                // Every MIDI-producing output is completed at every step, even when no input
                // arrived.
                if (m instanceof itMidiProducer) {
                    // The detail line is logged only once some input has been consumed.
                    if (i > 0)
                        ATVSTECentral.logger().log4.println("...Going to _Complete " + m.toString());

                    int generated = 0;
                    for (clMidiEvent event : ((itMidiProducer) m)._Complete(now)) {
                        midiouts.add(event);
                        ++generated;
                    }

                    // The per-output listing is built only at log level 3 or more, and only when
                    // this output produced something.
                    if (generated > 0 && ATVSTECentral.logger().getLevel() >= 3) {
                        ATVSTECentral.logger().log3.println("=== " + m.toString() + " has generated " + generated + " outs:");
                        for (clMidiEvent o : midiouts)
                            ATVSTECentral.logger().log3.println("===... " + o.message.toString());
                    }
                }
            }
        }

        // i is the count of consumed events, 0 when none were due, or -1 when no step saw a
        // non-empty stack.
        stackin.purge(i);

        // Thru events and produced events were appended in arrival order, so sorting merges them
        // into time order.
        Collections.sort(midiouts, MidiEventSorter);

        clMidiEvent[] evts = new clMidiEvent[midiouts.size()];
        return midiouts.toArray(evts);
    }

    @Override
    public void setTempo(final float bpm, long now) {
        // CalculRATE runs after the superclass call so it sees the tempo that call stored.
        super.setTempo(bpm, now);
        CalculRATE();
    }

    private void CalculRATE() throws NullPointerException {
        // A null ensemble fails here instead of inside the formula.
        if (currentEnsemble == null)
            throw new NullPointerException("No current ensemble for RATE calcul");

        // Divides 60 seconds by (tempo × tpb) and scales to millionths, then rounds. Example: 120
        // bpm and tpb 256 give 60/30720 × 1e6 = 1953.125, which rounds to 1953.
        RATE = Math.round(60.0f / (currentEnsemble.metronome.getTempo() * tpb) * 1000000.0f);
    }

    @Override
    public void setPreference(String pref, String value) throws IllegalArgumentException {
        if ("application.tpb".equals(pref)) {
            // A non-numeric value throws NumberFormatException, and a value of 0 or less is
            // rejected before any state changes.
            float tpb = Float.parseFloat(value);
            if (tpb <= 0.0f)
                throw new IllegalArgumentException("The tpb must be greatar than 0");

            float oldtpb = this.tpb;
            this.tpb = tpb;

            // This runs before the preference is stored and the change is fired, so a missing
            // current ensemble aborts before either happens.
            CalculRATE();

            preferences.setProperty(pref, value);
            firePropertyChange("application.tpb", oldtpb, tpb);
        } else
            super.setPreference(pref, value);
    }

    @Override
    protected clEnsemble NewDefaultEnsemble() throws Exception {
        // Loads defaultNewFile with the create-as-new flag set.
        return new clEnsemble(defaultNewFile, nbVSTParameters, defaultBpm, true);
    }

    /**
     * Every ensemble factory builds a clEnsemble, which keeps the cast in Process valid.
     */
    protected DefaultEnsemble NewEmptyEnsemble() {
        return new clEnsemble(nbVSTParameters, defaultBpm);
    }

    protected DefaultEnsemble LoadEnsembleAsNew(File file) throws Exception {
        return new clEnsemble(file, nbVSTParameters, defaultBpm, true);
    }

    protected DefaultEnsemble LoadEnsemble(File file) throws Exception {
        return new clEnsemble(file, nbVSTParameters, defaultBpm);
    }

    protected DefaultEnsemble LoadEnsemble(Document document) throws Exception {
        return new clEnsemble(document, nbVSTParameters, defaultBpm);
    }

    protected DefaultEnsemble LoadEnsemble(byte[] data) throws Exception {
        return new clEnsemble(data, nbVSTParameters, defaultBpm);
    }

    @Override
    protected void setCurrentEnsemble(DefaultEnsemble ensemble) {
        super.setCurrentEnsemble(ensemble);
        // The tempo comes from the new ensemble's metronome, so RATE must follow it. A null
        // ensemble is passed to the superclass first and only then throws.
        CalculRATE();
    }
}
