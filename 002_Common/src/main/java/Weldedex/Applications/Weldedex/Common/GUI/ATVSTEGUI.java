/*
 * Builds the main window on top of the default GUI. After the base init, it sets the frame icons
 * on the Swing event thread and adds a status-bar combo for the current ensemble's MidiThru mode.
 * The help menu opens the About, Options and Properties dialogs and passes other commands to the
 * parent. The combo and the application stay in sync both ways: a selection writes the "MidiThru"
 * preference of the current ensemble, and a "MidiThru" property change or DisplayEnsemble re-reads
 * it. Each direction detaches its own listener while it writes, so one write does not feed back
 * into the other.
 */
package Weldedex.Applications.Weldedex.Common.GUI;

import Weldedex.Applications.Weldedex.Common.Compute.ATVSTE;
import Weldedex.Applications.Weldedex.Common.Compute.clEnsemble;
import Weldedex.Applications.Weldedex.Common.GUI.ObjectDescriptors.English;
import Weldedex.Common.Compute.itWeldedexApplication;
import Weldedex.Common.GUI.DefaultWeldedexGUI;
import Weldedex.Common.GUI.ObjectLabeler.itObjectLabeler;
import Weldedex.Common.Misc.ATVSTECentral;
import Weldedex.Zweegui.clFlatComboBox;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class ATVSTEGUI extends DefaultWeldedexGUI {

  private boolean doLog = false;
  clComboBoxMidiThru lstStatusBarMidiThru;
  // MidiThru values: all, other, none
  private static final int[] midiThruVal = new int[] {
      ATVSTE.MIDITHRUALL, ATVSTE.MIDITHRUNOOUT, ATVSTE.MIDITHRUNONE
  };
  /**
   * Labels pair with midiThruVal by index (label i shows value i), so both arrays must keep the
   * same length and order.
   */
  private static final JLabel[] midiThruLab = new JLabel[3];
  static {
    midiThruLab[0] = new JLabel("ALL");
    midiThruLab[0].setToolTipText("All");
    midiThruLab[1] = new JLabel("OTHER");
    midiThruLab[1].setToolTipText("Non produced as out");
    midiThruLab[2] = new JLabel("NONE");
    midiThruLab[2].setToolTipText("None");
  }

  /** Constructeur */
  public ATVSTEGUI(JFrame frame, itWeldedexApplication atvste) {
    super(frame, atvste, new English());
  }

  public ATVSTEGUI(JFrame frame, itWeldedexApplication atvste,
      itObjectLabeler descriptor) {
    super(frame, atvste, descriptor);
  }

  protected void jbInit() throws Exception {
    // Init par défaut
    super.jbInit();

    // Chargement des icônes
    SwingUtilities.invokeLater(new Runnable() {

      public void run() {
        // Both images are handed to the frame so the window system can choose between them; this
        // runs later on the event thread, after jbInit has returned.
        frame.setIconImages(Arrays.asList(ATVSTECentral.IconCreator().createIcon("Weldedex16.png").getImage(),
            ATVSTECentral.IconCreator().createIcon("Weldedex48.png").getImage()));
      }

    });

    // Thru
    lstStatusBarMidiThru = new clComboBoxMidiThru();
    panStatusBar.add(lstStatusBarMidiThru);
  }

  /*
   * Specialisation standard menu specialization.
   * @param e
   */
  protected void mnuHelp_clicked(ActionEvent e) {
    String cmd = e.getActionCommand();
    // Fenêtre "A propos"
    if (cmd == "About") {
      JDialog dlg = new dlgAbout(this);
      dlg.setVisible(true);
    }
    //Preferences
    else if (cmd == "Options") {
      JDialog dlg = new dlgOptions(this);
      dlg.setVisible(true);
    }
    //Propriétés
    else if (cmd == "Properties") {
      JDialog dlg = new dlgProperties(this);
      dlg.setVisible(true);
    }
    // Inconnu
    else
      super.mnuHelp_clicked(e);

  }

  @Override
  public void DisplayEnsemble() {
    super.DisplayEnsemble();
    // Runs after the base display so the combo shows the MidiThru of the ensemble that is now
    // current.
    lstStatusBarMidiThru.refresh();
  }
  
  
  // Combo de la barre d'état pour choisir le mode MidiThru de l'ensemble courant.
  private class clComboBoxMidiThru extends clFlatComboBox
      implements PropertyChangeListener {
    public clComboBoxMidiThru() throws IllegalArgumentException {
      super(midiThruVal, midiThruLab);
      // Registered before the action listener, so external MidiThru changes update the combo from
      // the start.
      atvste.addPropertyChangeListener("MidiThru", this);
      setToolTipText("Midi thru option");
      addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
      Object val = getSelectedItem();
      // The property listener is detached during the write, so a "MidiThru" change raised by
      // setPreference does not come back through propertyChange and re-select the combo.
      atvste.removePropertyChangeListener("MidiThru", this);
      atvste.getCurrentEnsemble().setPreference("MidiThru", val.toString());
      atvste.addPropertyChangeListener("MidiThru", this);
    }

    public void propertyChange(PropertyChangeEvent evt) {
      refresh();
    }

    public void refresh() {
      // ActionListener désactivé pour ne pas faire régénérer le MIDIThru par un getTrue
      removeActionListener(this);
      // Assumes the current ensemble is a clEnsemble; any other type makes this cast throw
      // ClassCastException.
      setSelectedItem(((clEnsemble) (atvste.getCurrentEnsemble())).getMidiThru());
      addActionListener(this);
    }

  }
}
