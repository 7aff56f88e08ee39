/*
 * Lets the user view and change application-wide preferences of the ATVSTE application: the
 * ensembles' directory, the quantization in ticks per beat, two startup flags and the log level.
 * The constructor builds the widgets through jbInit, then loads each value with getPreference. The
 * Ok button writes the values back with setPreference and closes the dialog, while Cancel just
 * closes it. Enter and Escape are routed into actionPerformed as if the matching button had been
 * clicked, so all three paths share one handler. In a VST application the quantization and
 * autoload controls are neither shown, loaded nor saved.
 */
package Weldedex.Applications.Weldedex.Common.GUI;

import Weldedex.Applications.Weldedex.Common.Compute.ATVSTE;
import Weldedex.Common.GUI.itWeldedexGUI;
import Weldedex.Common.Misc.ATVSTECentral;
import Weldedex.Zweegui.clComboBox;
import Weldedex.Zweegui.clDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Preferences dialog.<P>
 */
public class dlgOptions extends clDialog implements ActionListener {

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
	/**
	 * Holds the ensembles' directory path; Ok saves its text verbatim as "ensemble.path", so a
	 * hand-typed path is stored as typed.
	 */
	JTextField txtDirectory = new JTextField(  );
	JPanel panDirectory = new JPanel(  );
	FlowLayout flowLayout1 = new FlowLayout(  );
	JButton btnChooseDirectory = new JButton(  );
	JLabel labDirectory = new JLabel(  );
	JLabel labQuantization = new JLabel(  );
	JPanel panQuantization = new JPanel(  );
	/**
	 * Quantization in ticks per beat; Ok saves the field's raw text, not its parsed value, as
	 * "application.tpb".
	 */
	JFormattedTextField txtQuantization = new JFormattedTextField(  );
	JLabel labQuantizationUnits = new JLabel(  );
	JCheckBox chkLogOnStart = new JCheckBox(  );
	JCheckBox chkAutoLoad = new JCheckBox(  );
	GridBagLayout gridBagLayout1 = new GridBagLayout(  );
	FlowLayout flowLayout2 = new FlowLayout(  );
	
	/**
	 * Chooser for the ensemble
	 * local directory.
	 */
	final JFileChooser dirChooser;

	
	JLabel jLabel1 = new JLabel(  );
	JLabel labRemark = new JLabel(  );
	JPanel panStartup = new JPanel(  );
	GridLayout gridLayout1 = new GridLayout();
	/**
	 * Etched border used only as the frame of the titled startup border below.
	 */
	Border border1 = BorderFactory.createEtchedBorder( Color.white,new Color( 148, 145, 140 ) );
	/**
	 * Gives the startup group a "StartUp (*)" title and 10 pixels of empty space under it,
	 * separating it from the log level row.
	 */
	Border border2 = BorderFactory.createCompoundBorder( BorderFactory.createEmptyBorder( 0, 0, 10, 0 ), new TitledBorder( border1, "StartUp (*)" ) );
	Border border4 = BorderFactory.createEmptyBorder( 2, 5, 2, 5 );
	JLabel labLogLevel = new JLabel(  );
	/**
	 * Built in jbInit as a clComboBox rather than at declaration, so it is null until jbInit has
	 * run.
	 */
	JComboBox lstLogLevel;

	public dlgOptions( itWeldedexGUI parent ) {
		super( parent.getContainingFrame() );

		if( parent == null )
			throw new NullPointerException( "The parent gui of this About window cannot be null" );
		atvste = (ATVSTE)parent.getApplication();
		if( atvste == null )
			throw new NullPointerException( "The parent application of this About window cannot be null" );

		// Must be created before jbInit, which restricts it to directories. It opens at the saved
		// ensembles' path, or at "?" when none is saved.
		dirChooser = new JFileChooser( atvste.getPreference("ensemble.path", "?") );
		
		try {
			setDefaultCloseOperation( DISPOSE_ON_CLOSE );
			// Exceptions from building the widgets are only logged, and the constructor then goes
			// on to fill the controls.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace( ATVSTECentral.logger().log1 );
		}

		txtDirectory.setText( atvste.getPreference("ensemble.path", "?") );
		// Float.valueOf throws NumberFormatException for a stored value that is not a number, and
		// that exception leaves the constructor; the default "0" parses to 0.0.
		if( !atvste.isVstApplication() )
			txtQuantization.setValue( Float.valueOf(atvste.getPreference("application.tpb", "0")) );
		chkLogOnStart.setSelected( Boolean.valueOf(atvste.getPreference("log.onstart", "false")).booleanValue() );
		if( !atvste.isVstApplication() )
			chkAutoLoad.setSelected( Boolean.valueOf(atvste.getPreference("ensemble.autoload", "?")).booleanValue() );

		// This must come after jbInit, which creates lstLogLevel; the saved level is one of the
		// strings handed to the combo there.
		lstLogLevel.setSelectedItem( atvste.getPreference("log.loglevel", "") );
	}

	private void jbInit() throws Exception {
		setResizable( false );
		setTitle( "Preferences" );
		getContentPane().setLayout(borderLayout2);
		panOptions.setBorder( border4 );
		panOptions.setLayout(gridBagLayout1);
		// Zero rows with one column makes GridLayout stack each startup checkbox on its own
		// full-width row, however many are added.
		gridLayout1.setColumns( 1 );
		gridLayout1.setRows( 0 );
		jLabel1.setText( "(*)" );
		jLabel1.setVerticalAlignment( SwingConstants.TOP );
		jLabel1.setVerticalTextPosition( SwingConstants.TOP );
		// Style 2 is Font.ITALIC, here at 11 points.
		labRemark.setFont( new Font( "Dialog", 2, 11 ) );
		labRemark.setText( "(*): Will only apply after application restart" );
		panStartup.setLayout( gridLayout1 );
		panStartup.setBorder( border2 );
		getContentPane().add(panBoutons, BorderLayout.SOUTH);
		btnOK.setMnemonic( 'O' );
		btnOK.setText( "Ok" );
		btnOK.addActionListener(this);
		panBoutons.add(btnOK);
		btnEsc.setMnemonic( 'C' );
		btnEsc.setText( "Cancel" );
		btnEsc.addActionListener(this);
		panBoutons.add(btnEsc);
		labDirectory.setText( "Ensembles' directory:" );
		labDirectory.setLabelFor( panDirectory );
		panDirectory.setLayout( flowLayout1 );
		txtDirectory.setColumns( 35 );
		panDirectory.add( txtDirectory );
		btnChooseDirectory.setMargin( new Insets( 2, 5, 2, 5 ) );
		btnChooseDirectory.setText( "Choose..." );
		btnChooseDirectory.addActionListener( this );
		panDirectory.add( btnChooseDirectory );
		panDirectory.add( jLabel1 );
		panDirectory.setBorder( BorderFactory.createEmptyBorder( 2, 2, 0, 0 ) );
		panDirectory.setAlignmentX( 0.0F );
		// Restricts the chooser to folders, since the path names the directory holding ensembles.
		dirChooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
		labQuantization.setHorizontalAlignment( SwingConstants.LEFT );
		labQuantization.setText( "Quantization:" );
		labQuantization.setLabelFor( panQuantization );
		txtQuantization.setColumns( 5 );
		// No verifier is set, so focus can leave the field with any text, which Ok then passes
		// unchanged to setPreference.
		txtQuantization.setInputVerifier( null );
		panQuantization.add( txtQuantization );
		labQuantizationUnits.setText( "Ticks per beat" );
		panQuantization.add( labQuantizationUnits );
		panQuantization.setLayout( flowLayout2 );
		chkLogOnStart.setMnemonic( 'G' );
		chkLogOnStart.setText( "Log from the start" );
		panStartup.add( chkLogOnStart );
		chkAutoLoad.setMnemonic( 'L' );
		chkAutoLoad.setText( "Load automatically last used ensemble" );
		// The checkbox is configured either way but only added to the panel outside VST
		// applications.
		if( !atvste.isVstApplication() )
			panStartup.add( chkAutoLoad );
		{
			final JLabel[] labLevels = { new JLabel( "Minimum" )
										, new JLabel( "Average" )
										, new JLabel( "Verbose" )
										, new JLabel( "Very verbose" ) };
			// These strings are given to clComboBox alongside the four labels, in the same order;
			// Ok casts the selected item back to String before saving it.
			final String[] strLevels = { "1", "2", "3", "4" };
			lstLogLevel = new clComboBox( strLevels, labLevels );
		}
		labLogLevel.setText( "Log's level:" );
		getContentPane().add( panOptions, BorderLayout.CENTER );
		// One constraints object is reused for every cell, and GridBagLayout copies it on each
		// add, so later edits don't move components already placed. Rows run from 1: directory,
		// quantization (non-VST only), startup group, log level and remark.
		GridBagConstraints gc = new GridBagConstraints( 1, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 );
		gc.gridx = 1;
		gc.gridy = 1;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		panOptions.add( labDirectory, gc );
		gc.gridx = 2;
		gc.gridy = 1;
		// A width of 3 lets the text field, the Choose button and the "(*)" marker extend past the
		// single column used by the labels.
		gc.gridwidth = 3;
		gc.gridheight = 1;
		panOptions.add( panDirectory, gc );
		if( !atvste.isVstApplication() ) {
			gc.gridx = 2;
			gc.gridy = 2;
			gc.gridwidth = 1;
			gc.gridheight = 1;
			panOptions.add( panQuantization, gc );
			gc.gridx = 1;
			gc.gridy = 2;
			gc.gridwidth = 1;
			gc.gridheight = 1;
			panOptions.add( labQuantization, gc );
		}
		gc.gridx = 1;
		gc.gridy = 3;
		gc.gridwidth = 3;
		gc.gridheight = 1;
		panOptions.add( panStartup, gc );
		gc.gridx = 1;
		gc.gridy = 4;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		panOptions.add( labLogLevel, gc );
		gc.gridx = 2;
		gc.gridy = 4;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		panOptions.add( lstLogLevel, gc );
		gc.gridx = 1;
		gc.gridy = 5;
		gc.gridwidth = 3;
		gc.gridheight = 1;
		// Set last so that only the remark gets the 20-pixel top gap, since nothing is added after
		// it.
		gc.insets = new Insets( 20, 0, 0, 0 );
		panOptions.add( labRemark, gc );
	}

	/**
	 * [in] Implements java.awt.event.ActionListener.actionPerformed(
	 * java.awt.event.ActionEvent ) for this class.
	 *
	 * The <code>EscapePressed</code> and <code>EnterPressed</code> methods
	 *	are redirected here to the btnEsc and btnOK buttons' actions.
	 */
	public void actionPerformed( ActionEvent e ) {
		// Identity checks on the event source pick the action; EnterPressed and EscapePressed
		// build events whose source is btnOK or btnEsc so that they land in the matching branch.
		if( btnOK.equals( e.getSource() ) ) {
			// Preferences are written one at a time. If one throws IllegalArgumentException, those
			// already written are not undone here; a warning shows its message and the dialog
			// stays open for correction.
			try {
				atvste.setPreference("ensemble.path", txtDirectory.getText() );
				if( !atvste.isVstApplication() )
					atvste.setPreference("application.tpb", txtQuantization.getText() );
				atvste.setPreference("log.onstart", Boolean.toString(chkLogOnStart.isSelected()) );
				if( !atvste.isVstApplication() )
					atvste.setPreference("ensemble.autoload", Boolean.toString(chkAutoLoad.isSelected()) );
				atvste.setPreference("log.loglevel", (String)lstLogLevel.getSelectedItem() );
			} catch( IllegalArgumentException ex ) {
				JOptionPane.showMessageDialog( SwingUtilities.getWindowAncestor( this ),
												ex.getMessage(),
												ATVSTECentral.ApplicationName(),
												JOptionPane.WARNING_MESSAGE );
				return;
			}
			dispose();
		} else
		if( btnEsc.equals( e.getSource() ) ) {
			dispose();
		} else
		if( btnChooseDirectory.equals( e.getSource() ) ) {
			final int res = dirChooser.showDialog( this, "Select" ); 
	        switch( res ) {
	        	case JFileChooser.APPROVE_OPTION:
	    			final File file = dirChooser.getSelectedFile();
	    			// A separator is appended, so choosing C:\Ensembles on Windows puts
	    			// C:\Ensembles\ in the field.
	    			txtDirectory.setText( file.getAbsolutePath() + File.separator );
	        		break;
	        	// Cancel, closing the chooser, or an error leaves the text field as it was.
	        	default:
	        		return;
	        }

		}
	}

	/**
	 * [in] Overrides method inherited from parent <code>clDialog</code> class.
	 *
	 * Performs the same action as the Cancel button.
	 */
	protected void EscapePressed( KeyEvent e ) {
		actionPerformed( new ActionEvent( btnEsc, 0, "" ) );
	}

	/**
	 * [in] Overrides method inherited from parent <code>clDialog</code> class.
	 *
	 * Performs the same action as the Ok button.
	 */
	protected void EnterPressed( KeyEvent e ) {
		actionPerformed( new ActionEvent( btnOK, 0, "" ) );
	}



}
