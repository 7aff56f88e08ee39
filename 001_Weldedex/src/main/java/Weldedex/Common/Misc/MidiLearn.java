/*
 * Turns a toggle button into a start/stop switch for capturing MIDI input: selecting it installs a
 * receiver on the central MIDI transmitter and opens its input device, and deselecting it closes
 * the device and removes the receiver. Each short message received in between, except a note off,
 * is converted and passed to the learner through invokeLater. The open device also serves as the
 * learning state, so isLearning is true only between a successful Start and the next Stop.
 */
package Weldedex.Common.Misc;

import Weldedex.Common.Compute.GenericException;
import Weldedex.Common.Compute.clMidiMsg;
import Weldedex.Common.Compute.clMidiMsgFull;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/**
 * MIDI learn: while learning, the MIDI messages received from the
 * {@link ATVSTECentral#midiControler()} are handed to the learner (on the Swing thread).
 */
public class MidiLearn {

    public interface MidiLearner {
        void informNewLearnedMessage(clMidiMsg msg);
    }

    private final MidiLearner learner;
    private final JToggleButton togLearn = new JToggleButton("MIDI learn");
    /**
     * Set only after open() succeeds, so a failed open leaves isLearning false.
     */
    private MidiDevice device = null;

    private final Receiver receiver = new Receiver() {
        public void send(MidiMessage message, long timeStamp) {
            // Only short messages can be learned; any other MIDI message is dropped.
            if (!(message instanceof ShortMessage)) return;
            final clMidiMsg msg;
            try {
                msg = new clMidiMsgFull((ShortMessage) message);
            } catch (Exception ex) {
                // A message that cannot be converted is logged and skipped, and learning goes on.
                ATVSTECentral.logger().log2.println(GenericException.FormatMessage("MIDI learn: cannot read the message", ex));
                return;
            }
            // the release of a played note must not replace the learned note
            if (msg.status() == ShortMessage.NOTE_OFF) return;
            // The learner is never called directly from send, only later on the Swing event
            // thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    learner.informNewLearnedMessage(msg);
                }
            });
        }

        // Does nothing; the device is closed by Stop.
        public void close() {
        }
    };

    public MidiLearn(MidiLearner learner) {
        this.learner = learner;
        togLearn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // A failure to start or stop is logged and the button is unselected, so its
                    // state matches isLearning.
                    if (togLearn.isSelected()) Start();
                    else Stop();
                } catch (MidiUnavailableException ex) {
                    ATVSTECentral.logger().log1.println(GenericException.FormatMessage("MIDI learn is unavailable", ex));
                    togLearn.setSelected(false);
                }
            }
        });
    }

    public JComponent getGuiControler() {
        return togLearn;
    }

    public boolean isLearning() {
        return device != null;
    }

    private void Start() throws MidiUnavailableException {
        itMidiDeviceTransmitter transmitter = ATVSTECentral.midiControler();
        // The receiver is set before the input device is opened.
        transmitter.setReceiver(receiver);
        MidiDevice in = transmitter.getValidMidiDeviceIn();
        in.open();
        device = in;
    }

    /**
     * Stops learning. Never closes the transmitter itself: on the VST adapter
     * its close() is the VST close, which terminates the application.
     */
    public void Stop() throws MidiUnavailableException {
        if (device != null) device.close();
        device = null;
        ATVSTECentral.midiControler().setReceiver(null);
        // setSelected fires no action event, so this does not reach the toggle's listener and call
        // Stop again.
        togLearn.setSelected(false);
    }
}
