/*
 * Lets the user edit preferences stored on the application's current ensemble: its default tempo,
 * MIDI thru mode and piano pitch bend ratio. The constructor requires a current ensemble, builds
 * the widgets through jbInit and then loads each value with the ensemble's getPreference. Ok
 * writes the values back with setPreference and closes the dialog, while Cancel just closes it.
 * The buttons reach btnOK_actionPerformed and btnEsc_actionPerformed through two small adapter
 * classes, and Enter and Escape call those methods directly with a null event. In a VST
 * application the tempo row is neither shown, loaded nor saved.
 */
package Weldedex.Applications.Weldedex.Common.GUI;

import Weldedex.Applications.Weldedex.Common.Compute.ATVSTE;
import Weldedex.Common.Compute.DefaultEnsemble;
import Weldedex.Common.GUI.itWeldedexGUI;
import Weldedex.Common.Misc.ATVSTECentral;
import Weldedex.Zweegui.clComboBox;
import Weldedex.Zweegui.clDialog;
import Weldedex.Zweegui.clSlidedSpinner;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Ensemble's properties dialog.<P>
 */
public class dlgProperties extends clDialog {

	/**
	 * Underlying current loaded ensemble.
	 */
	final DefaultEnsemble ensemble;
	/**
	 * Underlying ATVSTE application.
	 */
	final ATVSTE atvste;

	/**
	 * Panel for all options.
	 */
	JPanel panOptions = new JPanel();
	
	/**
	 * Panel for cancel/ok buttons.
	 */
	JPanel panBoutons = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	JButton btnOK = new JButton();
	JButton btnEsc = new JButton();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JLabel labBpm = new JLabel();
	JTextField txtBpm = new JTextField();
	JLabel labMidiThru = new JLabel();
	/**
	 * Created in jbInit from the three MIDI thru constants, so it is null until jbInit runs.
	 */
	JComboBox lstMidiThru;
	Border border1 = BorderFactory.createEmptyBorder(5,5,5,5);
	
	JLabel labPitchBendRatio = new JLabel();
	/**
	 * Spinner for the ratio, also created in jbInit, bounded by its model to 0.001 through 127.
	 */
	clSlidedSpinner txtPitchbendRatio;
	Border border2 = BorderFactory.createEmptyBorder(5,5,5,5);
	JPanel panPitchbendRatio = new JPanel();
	JLabel labPitchbendRatio = new JLabel();
	
	public dlgProperties( itWeldedexGUI parent ) {
		super( parent.getContainingFrame() );

		if( parent == null )
			throw new NullPointerException( "The parent gui of this About window cannot be null" );
		atvste = (ATVSTE)parent.getApplication();
		if( atvste == null )
			throw new NullPointerException( "The parent application of this About window cannot be null" );
		// Fails before any widget is built when no ensemble is loaded, since every value below is
		// read from it.
		if( atvste.getCurrentEnsemble() == null )
			throw new NullPointerException( "The parent application does not refer any ensemble for this Properties window" );
		ensemble = atvste.getCurrentEnsemble();
		
		try {
			setDefaultCloseOperation( DISPOSE_ON_CLOSE );
			jbInit();
		} catch (Exception e) {
			e.printStackTrace( ATVSTECentral.logger().log1 );
		}

		// Loading follows jbInit because lstMidiThru and txtPitchbendRatio only exist after jbInit
		// has run.
		if( !atvste.isVstApplication() )
			txtBpm.setText( ensemble.getPreference("DefaultTempo", "??") );
		// The stored text is parsed to an Integer to compare with the combo's int values. A
		// non-integer value throws NumberFormatException out of the constructor, and "0" is used
		// when nothing is stored.
		lstMidiThru.setSelectedItem( new Integer(ensemble.getPreference("MidiThru", "0")) );
		// With no stored ratio, new Float("1") gives 1.0, the same as the spinner's initial value.
		txtPitchbendRatio.setValue( new Float(ensemble.getPreference("PitchBendRatio", "1")) );
	}

	private void jbInit() throws Exception {
		setResizable( false );
		setTitle( "Ensemble's properties" );
		panOptions.setLayout(gridBagLayout1);
		getContentPane().setLayout(borderLayout2);
		panOptions.setBorder( border2 );
		btnOK.setMnemonic( 'O' );
		btnOK.setText( "Ok" );
		btnOK.addActionListener( new dlgEnsemblePref_btnOK_actionAdapter( this ) );
		labBpm.setLabelFor( txtBpm );
		labBpm.setText( "Default tempo:" );
		// Values and labels go to clComboBox as parallel arrays of three, in matching order.
		final int v[] = { ATVSTE.MIDITHRUALL, ATVSTE.MIDITHRUNOOUT, ATVSTE.MIDITHRUNONE };
		final JLabel[] l = { new JLabel( "All" ),
			new JLabel( "Non produced as out" ),
			new JLabel( "None" ) };
		lstMidiThru = new clComboBox( v, l );
		labMidiThru.setLabelFor( lstMidiThru );
		labMidiThru.setText( "Midi thru:" );
		txtBpm.setColumns( 7 );
		labPitchBendRatio.setText( "Piano's pitch bend ratio:" );
		((FlowLayout)panPitchbendRatio.getLayout()).setHgap(0);
		((FlowLayout)panPitchbendRatio.getLayout()).setVgap(0);
		// Starts at 1.0, is limited to 0.001 through 127, and changes by 1 per step.
		txtPitchbendRatio = new clSlidedSpinner( new SpinnerNumberModel(new Float(1.0F), new Float(0.001F), new Float(127.0F), new Float(1.0F) ) );
		panPitchbendRatio.add( txtPitchbendRatio );
		panPitchbendRatio.add( Box.createRigidArea( new Dimension(5,0) ) );
		labPitchbendRatio.setText( "semi-tones for full pitch bend" );
		panPitchbendRatio.add( labPitchbendRatio );
		panBoutons.add(btnOK);
		btnEsc.setMnemonic( 'C' );
		btnEsc.setText( "Cancel" );
		btnEsc.addActionListener( new dlgEnsemblePref_btnEsc_actionAdapter( this ) );
		panBoutons.add(btnEsc);
		getContentPane().add( panOptions, BorderLayout.CENTER );
		getContentPane().add( panBoutons, BorderLayout.SOUTH );
		// The constraints object is reused and copied on each add. Column 0 holds labels and
		// column 1 the fields, with tempo on row 0, MIDI thru on row 1 and pitch bend on row 2.
		GridBagConstraints gc = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 );
		if( !atvste.isVstApplication() ) {
			gc.gridx = 0;
			gc.gridy = 0;
			panOptions.add( labBpm, gc );
		}
		gc.gridx = 0;
		gc.gridy = 1;
		panOptions.add( labMidiThru, gc );
		gc.gridx = 0;
		gc.gridy = 2;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		panOptions.add( labPitchBendRatio, gc );
		gc.gridx = 1;
		gc.gridy = 2;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		// These insets stay set for every later add, so lstMidiThru and txtBpm also get the 2- and
		// 4-pixel margins.
		gc.insets = new Insets( 2, 4 , 2, 4 );
		panOptions.add( panPitchbendRatio, gc );
		gc.gridx = 1;
		gc.gridy = 1;
		gc.gridwidth = 2;
		gc.gridheight = 1;
		// This internal padding is likewise carried into the txtBpm add that follows.
		gc.ipadx = 2;
		gc.ipady = 2;
		panOptions.add( lstMidiThru, gc );
		if( !atvste.isVstApplication() ) {
			gc.gridx = 1;
			gc.gridy = 0;
			gc.gridwidth = 2;
			gc.gridheight = 1;
			panOptions.add( txtBpm, gc );
		}
	}

	/**
	 * The event is never read, so EnterPressed can call this with null.
	 */
	public void btnOK_actionPerformed(ActionEvent e) {
		// If a setPreference call throws IllegalArgumentException, calls already made are not
		// undone here; the message is shown and the dialog stays open.
		try {
			if( !atvste.isVstApplication() )
				ensemble.setPreference("DefaultTempo", txtBpm.getText() );
			ensemble.setPreference("MidiThru", lstMidiThru.getSelectedItem().toString() );
			// The spinner's Number is stored through toString, so a ratio of 2 is saved as "2.0",
			// which new Float parses back on the next opening.
			ensemble.setPreference("PitchBendRatio", ((Number)txtPitchbendRatio.getValue()).toString() );
		} catch( IllegalArgumentException ex ) {
			JOptionPane.showMessageDialog( SwingUtilities.getWindowAncestor( this ),
											ex.getMessage(),
											ATVSTECentral.ApplicationName(),
											JOptionPane.WARNING_MESSAGE );
			return;
		}
		dispose();
	}

	/**
	 * The event is not read, so EscapePressed can pass null.
	 */
	public void btnEsc_actionPerformed(ActionEvent e) {
		dispose();
	}

	/**
	 * [in] Overrides method inherited from parent <code>clDialog</code> class.
	 *
	 * Performs the same action as the Cancel button.
	 */
	protected void EscapePressed( KeyEvent e ) {
		btnEsc_actionPerformed(null);
	}

	/**
	 * [in] Overrides method inherited from parent <code>clDialog</code> class.
	 *
	 * Performs the same action as the Ok button.
	 */
	protected void EnterPressed( KeyEvent e ) {
		btnOK_actionPerformed(null);
	}

}

/**
 * Forwards the Ok button's action to the dialog.
 */
class dlgEnsemblePref_btnOK_actionAdapter implements java.awt.event.ActionListener {
	/**
	 * Dialog whose handler receives each forwarded event.
	 */
	dlgProperties adaptee;

	dlgEnsemblePref_btnOK_actionAdapter(dlgProperties adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.btnOK_actionPerformed(e);
	}
}

/**
 * Forwards the Cancel button's action to the dialog.
 */
class dlgEnsemblePref_btnEsc_actionAdapter implements java.awt.event.ActionListener {
	dlgProperties adaptee;

	dlgEnsemblePref_btnEsc_actionAdapter(dlgProperties adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.btnEsc_actionPerformed(e);
	}
}
