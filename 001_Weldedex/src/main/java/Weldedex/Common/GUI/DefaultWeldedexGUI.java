/*
 * Builds and runs the Swing window of a module ensemble editor: a menu bar, a card panel that
 * shows either a tabbed set of module panels or an empty placeholder, an optional log tab, and a
 * status bar with playing indicators. The constructor registers this object with ATVSTECentral as
 * the lister for trigger, automation, release, out and MIDI producer messages and as the icon
 * creator. It then builds the widgets in jbInit and defers DisplayEnsemble to the Swing thread.
 * Menu adapters call the *_clicked methods, which change the application's module list, often on a
 * worker thread, and then rebuild the tabs through invokeLater. The static knownMidiMsg and
 * knownBeatFactors sets are rebuilt by DisplayEnsemble, kept current by the inform/remove methods,
 * and read by the List* methods.
 */
package Weldedex.Common.GUI;

import Weldedex.Common.Compute.BeatDefinitionParseException;
import Weldedex.Common.Compute.DefaultEnsemble;
import Weldedex.Common.Compute.DefaultWeldedexApplication;
import Weldedex.Common.Compute.GenericException;
import Weldedex.Common.Compute.MidiDefinitionParseException;
import Weldedex.Common.Compute.clBeatMsg;
import Weldedex.Common.Compute.clBeatTimeMsg;
import Weldedex.Common.Compute.clMidiMsg;
import Weldedex.Common.Compute.clMidiMsgAutomation;
import Weldedex.Common.Compute.clMidiMsgOut;
import Weldedex.Common.Compute.clMidiMsgReceivable;
import Weldedex.Common.Compute.clModuleAbstract;
import Weldedex.Common.Compute.clParamAuto;
import Weldedex.Common.Compute.clTimeMsg;
import Weldedex.Common.Compute.clVSTMsg;
import Weldedex.Common.Compute.itMessage;
import Weldedex.Common.Compute.itMidiProducer;
import Weldedex.Common.Compute.itOutMsg;
import Weldedex.Common.Compute.itOutable;
import Weldedex.Common.Compute.itReceivableAtRuntime;
import Weldedex.Common.Compute.itReleaseMsg;
import Weldedex.Common.Compute.itTriggerMsg;
import Weldedex.Common.Compute.itValueGiver;
import Weldedex.Common.Compute.itWeldedexApplication;
import Weldedex.Common.GUI.ObjectLabeler.DefaultEnglishObjectLabeler;
import Weldedex.Common.GUI.ObjectLabeler.itObjectLabeler;
import Weldedex.Common.Misc.ATVSTECentral;
import Weldedex.Zweegui.clLabeledMenuSeparator;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.sound.midi.ShortMessage;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;

/**
 * Default implementation of itWeldedexGUI, tied to one JFrame and one DefaultWeldedexApplication
 * for its whole life.
 */
public class DefaultWeldedexGUI implements itWeldedexGUI {

	
	///////////////////////////////////////////////////////////////////////////////////	 							
	//////////////////////	   Icon loading
	///////////////////////////////////////////////////////////////////////////////////	 															

	protected final JFrame frame;
	
	/**
	 * Default icons used to show information on the GUI
	 */
	public static final Map<String, ImageIcon> icons = new HashMap<String, ImageIcon>();
	/**
	 * Relative folder for icon images; the background loader resolves it through the application,
	 * and createIcon resolves it on the class path.
	 */
	private static String pathToIcons = "Icons/";
	/**
	 * Application model that this GUI edits; the constructor casts the given itWeldedexApplication
	 * to this concrete type.
	 */
	public DefaultWeldedexApplication atvste;
	
	/**
	 * Starts a separate thread that fills the shared icons map from the icon folder and returns at
	 * once, so icons may still be loading when the window first shows.
	 */
	private void loadIcons() {
		
		// The whole load runs while holding the icons lock, so a createIcon call made during
		// loading waits until the folder has been read.
		Thread t = new Thread(new Runnable() { public void run() {
			synchronized (icons) {
				File dir = null;
				try {
					// If the folder cannot be resolved, the error is logged and the map stays as
					// it was; createIcon then falls back to class-path resources or a placeholder.
					dir = atvste.makeApplicationFile(DefaultWeldedexGUI.pathToIcons);
				} catch (Exception ex) {
					ATVSTECentral.logger().log1.println(GenericException.FormatMessage("Failed to convert URL to file",ex));				
					return;
				}
	
				// Accepts only names with an extension of png, gif or jpg, in any case. For
				// example, "play.PNG" passes; "play." (dot last) and ".gif" (dot at index 0) are
				// rejected by the position test.
				File files []  = dir.listFiles(new FileFilter(){
					@Override
					public boolean accept(File file) {
						String s = file.getName();		
						int i = s.lastIndexOf('.');
						if (i>0 &&  i<s.length()-1) {		
							String ext = s.substring(i+1).toLowerCase();		
							if (!ext.equals("png") &&
									!ext.equals("gif")&&
									!ext.equals("jpg")) {	
								return false;
							}		
							return true;						
						}	
						return false;
					}		
				});
		
				
		
				// File.listFiles returns null when the path is not a readable directory, so this
				// branch covers a missing folder as well as an I/O error.
				if (files==null) {
					ATVSTECentral.logger().log1.println("Failed to load icons, the directory is empty: " + dir.getAbsolutePath());	
					return;
				}
		
				for (int i=0;i<files.length;i++) {			
					try {
						// Icons are keyed by the full file name with its extension, which is the
						// string createIcon later looks up. A file whose URL cannot be built is
						// skipped silently.
						ImageIcon icon = new ImageIcon(files[i].toURI().toURL());
						DefaultWeldedexGUI.icons.put(files[i].getName(), icon);
					} catch (MalformedURLException e) {}	
				}
				ATVSTECentral.logger().log3.println("<<Loading icons");
			}
		}});
		t.start();
	}
	
	
	///////////////////////////////////////////////////////////////////////////////////	 							
	//////////////////////	   LOG
	///////////////////////////////////////////////////////////////////////////////////	 							
	
	private boolean doLog = false;
	/**
	 * PrintWriter with auto-flush over an in-memory Writer. Text is gathered in the buffer and
	 * only moves into the log text area on flush. Auto-flush fires on println, printf and format
	 * but not on plain write, so addLog flushes explicitly.
	 */
	private Writer logger = new PrintWriter(new Writer() {
					  											
		// Holds log text until the next flush; while txtLog is null, flush leaves the text here
		// and it keeps growing.
		private StringBuffer buffer = new StringBuffer(40);
		@Override
		public void write(char[] cbuf, int off, int len) {			
			buffer.append(cbuf, off, len);		
		}		
		@Override
		public void close() {}		
		// Appends the buffered text to the log area, scrolls the caret to the end so the newest
		// line is visible, then empties the buffer. When no log area exists yet, it does nothing.
		@Override
		public void flush() {					
			if (txtLog!=null) {
				txtLog.append(buffer.toString());												
				txtLog.setCaretPosition(txtLog.getDocument().getLength());									
				buffer.delete(0,buffer.length());				
			}		
		}
		
	},true);
	
	
	
	/**
	 * Last state passed to freezeGUI; module panels are enabled or disabled only when the
	 * requested state differs from this one.
	 */
	private boolean freeze = false;
	/** 
	 * For the auto completion to work in gui, 
	 * some variables will be shared between the different instances of WeldedexGUI.	 
	 */
	public static Set<clBeatTimeMsg> knownBeatFactors = null;
	/**
	 * @see knownBeatFactors
	 */	
	public static Set<clMidiMsg> knownMidiMsg = null;
	/**
	 * Beat and time messages that are always offered, even for an empty ensemble; DisplayEnsemble
	 * copies them into knownBeatFactors each time.
	 */
	public static Set<clBeatTimeMsg> presetBeatFactors = null;
	/**
	 * @see knownBeatFactors
	 */		
	public static Set<clMidiMsg> presetMidiMsg = null;	
	static {		
		
		// A HashSet here; DisplayEnsemble later copies it into a TreeSet, which orders its
		// elements by their natural ordering.
		presetBeatFactors = new HashSet<clBeatTimeMsg>();				
		// Base value for the presets below: the beat messages use twice, once and a quarter of it,
		// and the time message uses zeros.
		float beatValue = 1000000F;		
		
		try {			
			// A parse failure in any of these constructors is swallowed, so the presets added
			// before the failure are kept and the rest are skipped.
			presetBeatFactors.add(new clTimeMsg(0,0));
			presetBeatFactors.add(new clBeatMsg(0, beatValue*2));
			presetBeatFactors.add(new clBeatMsg(0, beatValue));
			presetBeatFactors.add(new clBeatMsg(0, beatValue/4));		
		} catch (BeatDefinitionParseException ex) {}		
		
		presetMidiMsg = new HashSet<clMidiMsg>();
		try {
			// A single note-on pattern with every other field set to PARAM_ANY, so the MIDI lists
			// are never empty.
			presetMidiMsg.add(new clMidiMsg(ShortMessage.NOTE_ON,clMidiMsg.PARAM_ANY,clMidiMsg.PARAM_ANY,clMidiMsg.PARAM_ANY));
		} catch (MidiDefinitionParseException ex) {}
	}
	
	
	///////////////////////////////////////////////////////////////////////////////////	 							
	//////////////////////	   Main attributes
	///////////////////////////////////////////////////////////////////////////////////	 							
	
	protected itObjectLabeler descriptor;
	/**
	 * Main container, the default gui is contained in a boxlayout and this is
	 * the reference to it
	 */
	protected JPanel contentPane;	
	protected JMenuBar mnuMainBar = new JMenuBar();	
	protected JMenu mnuHelp = new JMenu();
	protected JMenuItem mnuHelpAbout = new JMenuItem();
	protected JCheckBoxMenuItem mnuHelpLog = new JCheckBoxMenuItem();

	/**
	 * Contains Idle/Playing statut 
	 */
	protected JLabel labPlayingIdle = new JLabel();

	protected JComponent panStatusBar;
	protected JComponent pan2SB;	
	protected JMenu mnuModule = new JMenu();
	protected JMenuItem mnuModuleDelete = new JMenuItem();
	protected JMenuItem mnuModuleMove = new JMenuItem();
	protected JMenu mnuModuleAdd = new JMenu();
	protected JMenuItem mnuModuleRename = new JMenuItem();
	protected JMenu mnuFile = new JMenu();
	protected JMenuItem mnuNew = new JMenuItem();
	protected JMenuItem mnuOpen = new JMenuItem();       			
	protected JMenuItem mnuSave = new JMenuItem();
	protected JMenuItem mnuSaveAs = new JMenuItem(); 
	protected JMenuItem mnuExit = new JMenuItem();
	protected JMenuItem mnuOptions = new JMenuItem();
	protected JMenuItem mnuPropriétés = new JMenuItem();
	
	/**
	 * Status-bar lights for received MIDI, the beat and the sub-beat. All three are reset together
	 * when any of them is clicked.
	 */
	clPlayingIndicator icoReceivedMidi;
	clPlayingIndicator icoBeat;
	clPlayingIndicator icoSubBeat;
	/**
	 * Shared by the open, new-from-file and save-as dialogs, so each dialog starts in the folder
	 * the previous one used.
	 */
	final JFileChooser fileChooser;
	
	 /**
	  * Card layout panel used to show different component in the contentPane
	  * depending on the context
	  */
	private JPanel panTab = new JPanel(new CardLayout());
	/**
	 * Tabbed pane containing the module panels.
	 * Is used as the NOTEMPTY card in {@link #panTab}
	 */
	ModulePanel_TabbedPane tabPanel;
	/**
	 * Built lazily by ShowHideLogPanel the first time logging is switched on, and null until then.
	 */
	JPanel panLog;
	/**
	 * Target of the log writer's flush; while it is null, log text stays buffered.
	 */
	JTextArea txtLog;
	
	
	///////////////////////////////////////////////////////////////////////////////////	 							
	//////////////////////	   Constructors & initialisers
	///////////////////////////////////////////////////////////////////////////////////	 													

	public DefaultWeldedexGUI(JFrame frame,itWeldedexApplication atvste) {
		// Uses a DefaultEnglishObjectLabeler for every module and message label.
		this(frame,atvste,new DefaultEnglishObjectLabeler());
	}
	
	/**
	 * A null frame is rejected at once. Any application that is not a DefaultWeldedexApplication
	 * fails at the cast with a ClassCastException.
	 */
	public DefaultWeldedexGUI(JFrame frame,itWeldedexApplication atvste,itObjectLabeler descriptor) {
						
		if (frame==null) {
			throw new NullPointerException("The underlying JFrame of the DefaultWeldedexGUI cannot be null");
		}				
		
		this.frame = frame;
		// atvste must be set before loadIcons, because the icon thread resolves the icon folder
		// through it.
		this.atvste = (DefaultWeldedexApplication)atvste;
		this.atvste.setGUI(this);
		
		ATVSTECentral.setApplicationName(this.atvste.getApplicationName());
		
		// The loader thread starts before the menus are built; icons requested meanwhile through
		// createIcon wait on the same lock.
		loadIcons();
		// A null descriptor means the one already held by ATVSTECentral is used. Otherwise the
		// given one replaces it globally, so other code reading ATVSTECentral.Descriptor() sees
		// the same labels.
		if (descriptor!=null) {
			this.descriptor = descriptor;
			ATVSTECentral.setDescriptor(descriptor);
		} else {
			this.descriptor = ATVSTECentral.Descriptor();
		}
		
		// The cast requires the frame's content pane to be a JPanel; the layout set in jbInit is
		// applied to it directly.
		contentPane = (JPanel)frame.getContentPane();
		fileChooser = new JFileChooser();
		
		// Declaration as listener for the known messages listers
		ATVSTECentral.setKnownAutomationsMsgsLister(this);
		ATVSTECentral.setKnownOutMsgsLister(this);
		ATVSTECentral.setKnownReleaseMsgsLister(this);
		ATVSTECentral.setKnownTriggerMsgsLister(this);
		ATVSTECentral.setKnownMidiProducersLister(this);
		ATVSTECentral.setIconCreator(this);
		
		// Defining the file chooser
		File d = null;
		try {
			// Starts the file chooser in the folder from the "ensemble.path" preference. If that
			// cannot be resolved, the chooser keeps its default folder and the failure is only
			// logged.
			d = this.atvste.makeApplicationFile(atvste.getPreference("ensemble.path"));
			fileChooser.setCurrentDirectory(d);
		} catch (Exception ex) {
			ATVSTECentral.logger().log2.println("Failed to find file " + atvste.getPreference("ensemble.path"));
			ex.printStackTrace(ATVSTECentral.logger().log2);
		}
		
		try {
			// An exception during widget construction is logged and not rethrown, so the
			// constructor finishes with whatever parts were built.
			jbInit();
		}	catch(Exception exception) {
			exception.printStackTrace(ATVSTECentral.logger().log1);
		}		
		ATVSTECentral.logger().log3.println("--jbInit done");
		
		
		// The "log.onstart" preference defaults to "false"; only a value that Boolean.valueOf
		// reads as true opens the log tab at start.
		if (Boolean.valueOf(atvste.getPreference("log.onstart","false"))) {
			setLogMode(true);
		}	
		
		// Optional freezing of the GUI
		final boolean playing = atvste.isPlaying();
						
		// Here, we ask the code to be executed in the
		// Swing Thread and not in the one we're executing.
		SwingUtilities.invokeLater(new Runnable() { public void run() {
			// Runs later on the Swing event thread, after the constructor has returned, so
			// building the tabs never happens on the thread that created the GUI.
			DisplayEnsemble();
			if (playing) {
				freezeGUI(playing);
			}
			ATVSTECentral.logger().log3.println("--Display Ensemble done");
		}});
	}

	/**
	 * Static so the system look and feel is applied at most once per JVM, however many GUIs are
	 * created.
	 */
	private static boolean isLafSet = false;
	/**
	 * Builds every widget in a fixed order. tabPanel must exist before the card panel and
	 * ShowHideLogPanel use it, and the look and feel is set before updateComponentTreeUI refreshes
	 * the frame's existing components.
	 */
	protected void jbInit() throws Exception {	
			
		// Activate LookAndFeel
		
		tabPanel = new ModulePanel_TabbedPane(this);
		setLookAndFeel();
			
		SwingUtilities.updateComponentTreeUI(frame);		
			
		// We set that the ContentPane should always be verticaly organised
		contentPane.setLayout(new BoxLayout(contentPane,BoxLayout.PAGE_AXIS));
		
		// We have to set this to 0 to make the panels appear properly in
		// the BoxLayout.
		contentPane.setAlignmentX(0);
		
		// Declare the filefilter for the different ensembles for ATVSTE
		fileChooser.setFileFilter(new javax.swing.filechooser.FileFilter() {
									  
			// Folders are always shown so the user can navigate. A file passes only when its
			// extension, compared from the dot onward and in lower case, equals the application's
			// default extension.
			@Override
			public boolean accept(File file) {
				if (file.isDirectory()) {
					return true;
				}
				String s = file.getName();								
				int i = s.lastIndexOf('.');
				if (i>0 &&  i<s.length()-1) {								
					// The substring keeps the leading dot, so getDefaultFileExtension is compared
					// including its dot: with ".ens", "song.ENS" passes and "song.txt" does not.
					String z = s.substring(i).toLowerCase();								
					if (z.equals(DefaultWeldedexGUI.this.atvste.getDefaultFileExtension())) {
						return true;
					}
					else return false;						
				}	
				return false;
			}								
			
			@Override
			public String getDescription() {
				return ATVSTECentral.ApplicationName() + " ensembles";
			}									
		});		
				
		// Main menu
		
		 // File Menu
		 mnuFile.setText("File");
		 mnuFile.setMnemonic('F');
		 mnuMainBar.add(mnuFile);		
		 
		 // File->New
		 mnuNew.setText("New");
		 mnuNew.setMnemonic('O');
		 mnuNew.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));		
		 mnuNew.setActionCommand("New");		
		 mnuNew.addActionListener(new ATVSTEGUI_mnuFile_ActionAdapter(this));		 
		 mnuFile.add(mnuNew);
		 
		 // File->Newfromfile
		 mnuNew = new JMenuItem("New from file...",KeyEvent.VK_0);
		 // From here on the mnuNew field refers to the "New from file" item; the plain New item
		 // stays in the menu but is no longer reachable through the field.
		 mnuNew.setActionCommand("OpenAsNew");		
		 mnuNew.addActionListener(new ATVSTEGUI_mnuFile_ActionAdapter(this));		 
		 mnuFile.add(mnuNew);
		 mnuOpen.setText("Open...");
		 
		 // File->Open
		 mnuOpen.setMnemonic('O');
		 mnuOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
		 mnuOpen.setActionCommand("Open");
		 mnuOpen.addActionListener(new ATVSTEGUI_mnuFile_ActionAdapter(this));
		 mnuFile.add(mnuOpen);
		 // File->Save
		 mnuSave.setText("Save");
		 mnuSave.setMnemonic('S');
		 mnuSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
		 mnuSave.setActionCommand("Save");
		 mnuSave.addActionListener(new ATVSTEGUI_mnuFile_ActionAdapter(this));		
		 mnuFile.add(mnuSave);
		
		// File->Saveas
		 mnuSaveAs.setText("Save As...");
		 mnuSaveAs.setMnemonic('A');
		 mnuSaveAs.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0));
		 mnuSaveAs.setActionCommand("SaveAs");
		 mnuSaveAs.addActionListener(new ATVSTEGUI_mnuFile_ActionAdapter(this));
		 mnuFile.add(mnuSaveAs);		 
		 
		 // File->Preferences		 		 
		 mnuOptions.setText("Preferences...");
		 mnuOptions.setMnemonic('P');
		 mnuOptions.setActionCommand("Options");
		 // Preferences goes through the help adapter, so its "Options" command is handled by
		 // mnuHelp_clicked and not by mnuFile_clicked.
		 mnuOptions.addActionListener(new ATVSTEGUI_mnuHelp_ActionAdapter(this));
		 mnuFile.add(new JSeparator());		 
		 mnuFile.add(mnuOptions);
		 mnuFile.add(new JSeparator());		 
		 
		 // File->Exit
		 mnuExit.setText("Exit");
		 mnuExit.setMnemonic('E');
		 mnuExit.setActionCommand("Exit");
		 mnuExit.addActionListener(new ATVSTEGUI_mnuFile_ActionAdapter(this));		 
		 mnuFile.add(mnuExit);
		 

		 // Modules Menu
		 mnuModule.setText("Ensemble");
		 mnuModule.setMnemonic('E');
		 mnuMainBar.add(mnuModule);
		 
		 // Modules->Add Modules...
		 ActionListener mnuModuleAdds_actionAdapter = new ATVSTEGUI_mnuModuleAdds_actionAdapter(this);
		 // The Add submenu gets one item per available module type, grouped by super type with a
		 // labelled separator before each group.
		 mnuModuleAdd.setText("Add");
		 mnuModuleAdd.setMnemonic('A');
		 // We get the list of available modules and add them			 		 
		 int preSt = -1;		 
		 // Counter for the Ctrl+digit accelerators; it is pre-incremented, so the first item gets
		 // Ctrl+1.
		 int key = 0;
		 List<Class<? extends clModuleAbstract>> types = ATVSTECentral.Constructor().getAvailableModuleTypes();
		 // Orders module types by the integer super type reported by the constructor service; if
		 // that lookup throws, the first argument is treated as smaller.
		 Comparator<Class<? extends clModuleAbstract>> c = 			 
			 new Comparator<Class<? extends clModuleAbstract>>() {
				@Override
				public boolean equals(Object o) {
					return false;		
				}		
				@Override
				public int compare(Class<? extends clModuleAbstract> t1,Class<? extends clModuleAbstract> t2) {
					try {
						int st1 = ATVSTECentral.Constructor().SuperType(t1);
						int st2 = ATVSTECentral.Constructor().SuperType(t2);
						return st1<st2 ? -1 : st1==st2? 0 : 1;
					} catch (GenericException ex){
						return -1;
					}		
				}
		 };
		 // Collections.sort is stable, so module types that share a super type keep the order in
		 // which getAvailableModuleTypes returned them.
		 Collections.sort(types,c);
		 for (Class<? extends clModuleAbstract> moduleClass:types) {		 			 			
			 MenuItemAdd mnuModuleAddAnyModule = new MenuItemAdd(moduleClass,
					    										 descriptor.getModuleTypeLabel(moduleClass),
					    										 descriptor.getModuleTypeMnemonic(moduleClass));

			 // Add a separator (used to see different category of module)
			 int st = ATVSTECentral.Constructor().SuperType(moduleClass);		 
			 // A separator is added before the first item and whenever the super type changes from
			 // the previous item. For super types [0,0,1] the menu reads: separator 0, item, item,
			 // separator 1, item.
			 if (preSt==-1) {
				 preSt = st;			 
				 mnuModuleAdd.add(new clLabeledMenuSeparator(descriptor.getModuleSuperTypeLabel(st)));				 
			 } else if (preSt!=st) {
				 preSt = st;
				 mnuModuleAdd.add(new clLabeledMenuSeparator(descriptor.getModuleSuperTypeLabel(st)));				 
			 }
			 // The accelerator uses the first character of the counter's decimal text. Items 1 to
			 // 9 get Ctrl+1 to Ctrl+9.
			 mnuModuleAddAnyModule.setAccelerator(KeyStroke.getKeyStroke(new Character((Integer.toString(++key)).charAt(0)),KeyEvent.CTRL_MASK));
			 mnuModuleAddAnyModule.addActionListener(mnuModuleAdds_actionAdapter);
			 mnuModuleAdd.add(mnuModuleAddAnyModule);
		 }
		 mnuModule.add(mnuModuleAdd);

		 // Modules->Delete
		 mnuModuleDelete.setText("Delete...");
		 mnuModuleDelete.setMnemonic('D');
		 // Delete, Move and Rename start disabled; EnableMenus switches them on once the ensemble
		 // has enough modules.
		 mnuModuleDelete.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));		
		 mnuModuleDelete.addActionListener(new ATVSTEGUI_mnuModuleDelete_actionAdapter(this));
		 mnuModuleDelete.setEnabled(false);
		 mnuModule.add(mnuModuleDelete);

		 // Modules->Move
		 mnuModuleMove.setText("Move...");
		 mnuModuleMove.setMnemonic('M');
		 mnuModuleMove.addActionListener(new ATVSTEGUI_mnuModuleMove_actionAdapter(this));
		 mnuModuleMove.setEnabled(false);
		 mnuModule.add(mnuModuleMove);
		 
		 // Modules->Rename
		 mnuModuleRename.setText("Rename...");
		 mnuModuleRename.setMnemonic('R');
		 mnuModuleRename.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));		
		 mnuModuleRename.addActionListener(new ATVSTEGUI_mnuModuleRename_actionAdapter(this));
		 mnuModuleRename.setEnabled(false);
		 mnuModule.add(mnuModuleRename);
		 
		 mnuMainBar.add(mnuModule);
		 
		 // Modules->Properties
		 mnuPropriétés.setText("Properties...");
		 mnuPropriétés.setMnemonic('P');
		 mnuPropriétés.setActionCommand("Properties");
		 // Properties also goes through the help adapter and shows only an information message.
		 mnuPropriétés.addActionListener(new ATVSTEGUI_mnuHelp_ActionAdapter(this));
		 mnuModule.addSeparator();
		 mnuModule.add(mnuPropriétés);

		 // Help Menu
		 mnuHelp.setText("Help");
		 mnuHelp.setMnemonic('H');		 
		 
		 // Help->Log
		 		 		 
		 mnuHelpLog.setText("Log");
		 mnuHelpLog.setMnemonic('L');
		 mnuHelpLog.setActionCommand("Log");
		 mnuHelpLog.addActionListener(new ATVSTEGUI_mnuHelp_ActionAdapter(this));		 
		 mnuHelp.add(mnuHelpLog);

		 // Help->About
		 mnuHelpAbout.setText("About...");
		 mnuHelpAbout.setMnemonic('A');
		 mnuHelpAbout.setActionCommand("About");
		 mnuHelpAbout.addActionListener(new ATVSTEGUI_mnuHelp_ActionAdapter(this));		 		 
		 mnuHelp.add(mnuHelpAbout);
		 mnuMainBar.add(mnuHelp);
		 
		 // The menu bar is installed before the panels are added, so pack below accounts for its
		 // height.
		 frame.setJMenuBar(mnuMainBar);
						
		// Addition of the Tab panel 
		
		tabPanel.setMaximumSize(new Dimension(800,600));
		// The tab area is bounded between 600x380 and 800x600, with 600x380 as its preferred size,
		// in the vertical BoxLayout.
		tabPanel.setMinimumSize(new Dimension(600,380));
		tabPanel.setPreferredSize(new Dimension(600,380));
		tabPanel.setAlignmentX(0);		 
		 
		// Creation of an empty panel (note that it's the Tab panel 
		// with an empty label in it)
		panTab.add(tabPanel,"NOTEMPTY");
		// Placeholder card with the same size limits as the tab panel, so switching cards does not
		// resize the window.
		JComponent cmpEmptyTabPanel = new JLabel("");
		cmpEmptyTabPanel.setAlignmentX(0);
		cmpEmptyTabPanel.setMaximumSize(tabPanel.getMaximumSize());
		cmpEmptyTabPanel.setMinimumSize(tabPanel.getMinimumSize());
		cmpEmptyTabPanel.setPreferredSize(tabPanel.getPreferredSize());
		// NOTEMPTY is added first and EMPTY last, which is why ShowHideTabPanels can switch cards
		// with first() and last() instead of by name.
		panTab.add(cmpEmptyTabPanel,"EMPTY");
		 
		panTab.setAlignmentX(0);
		((CardLayout)panTab.getLayout()).last(panTab);		
		// At this point the empty placeholder card is the one shown.
		contentPane.add(panTab);
		// Adds the log tab here if logging is already on; its tab count also decides which card
		// ShowHideTabPanels shows.
		ShowHideLogPanel();		 
		
		// 2nd status bar
		panStatusBar = new JPanel();
		// Horizontal bar holding the Idle/Playing label on the left, glue, and the indicator
		// lights on the right.
		panStatusBar.setLayout(new BoxLayout(panStatusBar,BoxLayout.LINE_AXIS));
		panStatusBar.setAlignmentX(0);
		panStatusBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// Width is unbounded, while height is capped at the preferred height measured at this
		// moment, so the bar never grows vertically in the BoxLayout.
		panStatusBar.setMaximumSize(new Dimension(Short.MAX_VALUE, (int)panStatusBar.getPreferredSize().getHeight()));
		panStatusBar.add(labPlayingIdle);	
		
		panStatusBar.add(Box.createHorizontalGlue());
		// The playing indicator
		JPanel panIndicators = new JPanel();
		// One adapter serves all three lights; clicking any of them calls icoBeat_clicked.
		ATVSTEGUI_icoBeat_ActionAdapter adapter  = new ATVSTEGUI_icoBeat_ActionAdapter(this);
		// If the MIDI pattern fails to parse, or the indicator throws a NullPointerException, the
		// MIDI light is left out and icoReceivedMidi stays null.
		try {
		icoReceivedMidi = new clPlayingIndicator(atvste,new clMidiMsgReceivable(clMidiMsg.PARAM_ANY,clMidiMsg.PARAM_UNUSED,clMidiMsg.PARAM_UNUSED,clMidiMsg.PARAM_ANY));		
		icoReceivedMidi.addMouseListener(adapter);		
		panIndicators.add(icoReceivedMidi);		
		} catch (MidiDefinitionParseException ex) {} catch (NullPointerException ex) {}
		
		// The beat light uses a value four times that of the sub-beat light below, which is drawn
		// in green.
		icoBeat = new clPlayingIndicator(atvste,new clBeatMsg(0,1000*1000*4));		
		icoBeat.addMouseListener(adapter);
		panIndicators.add(icoBeat);
		icoSubBeat = new clPlayingIndicator(atvste,new clBeatMsg(0,1000*1000),clPlayingIndicator.GREEN);
		icoSubBeat.addMouseListener(adapter);
		panIndicators.add(icoSubBeat);		
		panStatusBar.add(panIndicators);
		
		// Separator between the tab area and the status bar; children stack top to bottom in the
		// page-axis layout.
		contentPane.add(new JSeparator());
		contentPane.add(panStatusBar);
		// freeze starts false, so this call skips the panel loop but still enables the File and
		// Ensemble menus and sets the label to "Idle".
		freezeGUI(false);
		// Sizes the frame from the preferred sizes set above; the module tabs are added later by
		// DisplayEnsemble.
		frame.pack();
	}

	/**
	 * The flag is set in finally, so a failed attempt is not retried; the Swing default look and
	 * feel then stays in place.
	 */
	public static void setLookAndFeel() {
		if (!isLafSet) {
			try {								  
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (Exception e) { 
				e.printStackTrace();								
			} finally {
				isLafSet = true;
			}
		}   		
	}

	/**
	 * Title is the application name followed by the ensemble name, or "new" when the name is empty
	 * or null; the empty-string test is written so it also handles null.
	 */
	private void setDialogTitle() {
		String name = atvste.getEnsembleName();				
		frame.setTitle(ATVSTECentral.ApplicationName() + " - " + (("".equals(name) || name == null) ? "new": name));
	}

	///////////////////////////////////////////////////////////////////////////////////	 							
	//////////////////////	   GUI relative codes
	///////////////////////////////////////////////////////////////////////////////////	 							

	
	public void DisplayEnsemble() {
		// Both known-message sets are rebuilt from scratch: presets first, then every message the
		// current ensemble exports. The List* methods and the add/remove helpers read these sets,
		// so they must not run before this method.
		knownBeatFactors = new TreeSet<clBeatTimeMsg>(presetBeatFactors);
		
		knownBeatFactors.addAll(atvste.getCurrentEnsemble().ExportMessages(clBeatTimeMsg.class));		
		knownMidiMsg = new TreeSet<clMidiMsg>(presetMidiMsg);
		knownMidiMsg.addAll(atvste.getCurrentEnsemble().ExportMessages(clMidiMsg.class));				
		/* Building the visual list that show all modules on the screen*/
		int idx = 0;
		// A module whose panel cannot be built is logged and skipped, and so is a module whose
		// panel class is null; the other modules still get their tabs.
		for (clModuleAbstract m:atvste.modules()) {			
			DefaultModulePanel panel = null;
			try {
				panel = CreatePanel(m);
			} catch(Exception ex) {
				ATVSTECentral.logger().log1.println(GenericException.FormatMessage("Failed to add panel for module " + m.toString(),ex));
				continue;				
			}		
			if (panel==null) {
				continue;
			}
			// idx grows only when a panel is inserted, so tab positions stay contiguous even when
			// modules are skipped.
			tabPanel.insertPanelTab(panel,idx++);			
		}		
		// Menu state depends on the module count, so it is updated after the tabs are in place.
		EnableMenus();	
		
		
		
		setDialogTitle();
	}
	

	
	public JFrame getContainingFrame() {
		return frame;
	}
	
	public itWeldedexApplication getApplication() {		
		return atvste;
	}
	
	public itObjectLabeler Descriptor() {
		return descriptor;
	}



	/**
	 * Returns the panel's one-based tab position as text, for example "3" for the tab at index 2.
	 * It returns an empty string when the module has no DefaultModulePanel or the panel is not in
	 * the tab set.
	 */
	public String getContextString(clModuleAbstract module) {
		itModulePanel panel = module.getPanel();
		
		if (!(panel instanceof DefaultModulePanel)) {
			return "";
		}					
		int index = tabPanel.indexOfPanel((DefaultModulePanel)panel);		
		return index != -1 ? Integer.toString(index+1) : "";
	}
	
	/**
	 * Redraws only the selected panel, then updates menu enablement and the shown card.
	 */
	public void refresh() {
		tabPanel.refreshPanel(tabPanel.getSelectedPanel());
		EnableMenus();
		
	}

	/**
	 * Grays components that are not appropriate when 
	 * the application is playing.
	 */
	public void freezeGUI(boolean freeze) {	
		
		// Module panels are toggled only when the state actually changes, while the menus and the
		// status label below are set on every call.
		if (this.freeze!=freeze) {
			this.freeze = freeze;	
	
			// The panels that allows you to change the DOM will not be selectible
			for (clModuleAbstract module:atvste.modules()) {

				if (module.getPanel()!=null) {
					module.getPanel().setEnabled(!freeze);
				}
			}		
		}
	
		// File and Ensemble menus are disabled while playing; Help stays usable.
		mnuModule.setEnabled(!freeze);
		mnuFile.setEnabled(!freeze);
		
		if (freeze) {
			labPlayingIdle.setText("Playing");
		} else {
			labPlayingIdle.setText("Idle");
		}
	}
					

		
	/**
	 * Looks up the cache first and then a class-path resource under the icon folder. If both fail,
	 * it returns a 5x5 grayscale placeholder and caches it under the same key, so a missing icon
	 * is looked up only once.
	 */
	public ImageIcon createIcon(String iconDesc) {
		synchronized (icons) {
			// A null description skips both lookups and goes straight to the placeholder, which is
			// then cached under the null key, since HashMap accepts null keys.
			ImageIcon icon = iconDesc!=null ? icons.get(iconDesc) : null;
			if (icon==null && iconDesc!=null) {
				String p = pathToIcons + iconDesc;
				try {
					icon = new ImageIcon(getClass().getResource(p));
				} catch(Exception ex) {
					ATVSTECentral.logger().log2.println(GenericException.FormatMessage("Error while getting " + p,ex));
				}
			}			
			if (icon==null) {
				icon = new ImageIcon(new BufferedImage(5,5,BufferedImage.TYPE_BYTE_GRAY));
			}			
			// An icon that is already cached is never replaced, so the first result for a key is
			// the one every later caller receives.
			if (!icons.containsKey(iconDesc)) {
				icons.put(iconDesc,icon);
			}			
			return icon;
		}		
	}
	
	///////////////////////////////////////////////////////////////////////////////////	 							
	//////////////////////	   GUI event listeners 
	///////////////////////////////////////////////////////////////////////////////////	 									
	
	/**
	 * When one click on a add module sub menu, the main code
	 * called after the adapter throws the event here.
	 */
	void mnuModuleAdds_clicked(ActionEvent e) {
		// Retrieving the type of module to create
		Class<? extends clModuleAbstract> moduleClass = ((MenuItemAdd)(e.getSource())).getMenuClass();
		// The module is created outside of the Swing thread
		Thread t = new Thread(new Runnable() {
			// Creating the module runs on a worker thread; all dialog and tab work is handed back
			// to the Swing thread through invokeLater.
			public void run() {
				clModuleAbstract m2 = null;
				Exception ex = null;
				try {
					// A failure and a null result are handled the same way below; the exception is
					// kept only to put its message in the warning.
					m2 = atvste.modules().add(moduleClass);
				} catch(Exception ex2) { ex = ex2; }
				final clModuleAbstract m = m2;
				final Exception exf = ex;
				// Creation failed, so only a warning dialog is shown and no tab is added.
				if (m==null) {
					javax.swing.SwingUtilities.invokeLater(new Runnable() { public void run() {
						JOptionPane.showMessageDialog(frame,"Could not create the module" + (exf!=null ? ". The reason is:\n" + exf.getMessage() : " for an unkown reason"),ATVSTECentral.ApplicationName(),JOptionPane.WARNING_MESSAGE);
					}});
					return;
				}
				// We create the GUI part however in the swing thread.
				javax.swing.SwingUtilities.invokeLater(new Runnable() {
					// The panel is built on the Swing thread. A failure shows the exception's
					// message, but the module already added to the application stays in it without
					// a tab.
					public void run() {											
						DefaultModulePanel newModulePanel = null;
						try {
							newModulePanel = CreatePanel(m);
						} catch(Exception ex) {
							JOptionPane.showMessageDialog(frame,ex.getMessage(),ATVSTECentral.ApplicationName(),JOptionPane.WARNING_MESSAGE);
							return;
						}												
						if (newModulePanel==null) {
							return;
						}
						// Appended after the last tab and selected, then the menus are updated for
						// the new module count.
						tabPanel.insertPanelTab(newModulePanel,tabPanel.getPanelTabCount());
						tabPanel.setSelectedPanel(newModulePanel);    	
						EnableMenus();

					}
				});
			}
		});	
		t.start();
	}


	/**
	 * Order matters: the panel gets the DELETED event and leaves the tabs before the module is
	 * removed from the application, then the remaining panels refresh and the selection moves.
	 */
	void mnuModuleDelete_clicked(ActionEvent e) {
		DefaultModulePanel modulepanel = tabPanel.getSelectedPanel();
		
		if (modulepanel==null) {
			ATVSTECentral.logger().log3.println("No selected modulepanel. Exiting delete procedure");
			return;
		}		
		// ask for customer's confirm
		if (JOptionPane.showConfirmDialog(frame,"Do you confirm the deletion this module ?",ATVSTECentral.ApplicationName(),JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE)!=JOptionPane.OK_OPTION) {			
			// Only a Yes answer continues. JOptionPane returns 0 for it, the same value as
			// OK_OPTION; No or closing the dialog stops here.
			return;
		}
		// Sending event to the panel that it will be deleted
		ATVSTECentral.logger().log3.println(modulepanel.toString() + ": Delete requested");		
		clModuleAbstract module = modulepanel.getModule();
		// The index is kept before removal, so the selection can move to a neighbour afterwards.
		int idx = tabPanel.getSelectedIndex();
		if (idx==-1) {
			ATVSTECentral.logger().log3.println("No selected modulepanel. Exiting delete procedure");
			return;			
		}		
		// Lets the panel react to its own deletion while it is still in the tab set.
		modulepanel.panelStateChanged(new panelStateEvent(this,modulepanel,panelStateEvent.DELETED));		
		tabPanel.removePanel(modulepanel);
		ATVSTECentral.logger().log3.println("Modulepanel succesfully deleted");

		// Deleting the module itself.
		try {
			atvste.modules().remove(module);
		} catch (Exception ex) {				
			ATVSTECentral.logger().log1.println(GenericException.FormatMessage("Failed to remove module",ex));
			// If the application refuses the removal, the panel is put back into the tab pane
			// through add, which places it after the existing tabs.
			tabPanel.add(modulepanel);						
			JOptionPane.showMessageDialog(frame,GenericException.FormatMessage("Failed to remove module",ex),ATVSTECentral.ApplicationName(),JOptionPane.WARNING_MESSAGE);
		}
		ATVSTECentral.logger().log3.println("Module succesfully deleted");

		// Refreshing other modules
		for (int i=0;i<tabPanel.getPanelTabCount();i++) {			
			// Every remaining tab is redrawn, because tab positions, and so the context strings,
			// may have shifted.
			tabPanel.refreshPanelAt(i);			
		}		
				
		// Refreshing other VSTEs
		for (int i=0;i<atvste.modules().size();i++) {
			// Panels of all remaining modules are also marked for refresh, including those that
			// are not currently shown.
			itModulePanel panel = atvste.modules().get(i).getPanel();
			if (panel!=null) {
				panel.informRefreshNeeded();
			}
		}
		// Changing current panel to not-deleted one
		if (idx==0 && tabPanel.getPanelTabCount()>=1) {
			// Deleting the first tab selects the new first tab; otherwise the tab before the
			// deleted one is selected. For example, deleting tab 3 selects tab 2.
			tabPanel.setSelectedPanel(0);
		} else if (tabPanel.getPanelTabCount()>=1) {
			tabPanel.setSelectedPanel(idx-1);
		}
		
		EnableMenus();
	}

	/**
	 * Asks for a target position and moves the selected tab before it.
	 */
	void mnuModuleMove_clicked(ActionEvent e) {
		DefaultModulePanel modulepanel = tabPanel.getSelectedPanel();
		if (modulepanel==null) {			
			return;
		}		
		
		Map<String,Integer> modules;
		// LinkedHashMap keeps the tab order for the choice list. Two panels whose toString labels
		// match share one key, and the later index wins.
		modules = new LinkedHashMap<String,Integer>();
		
		for (int i=0;i<tabPanel.getPanelTabCount();i++) {			
			DefaultModulePanel p = tabPanel.getPanelAt(i);			
			modules.put(p.toString(),i);
		}		
		// "(End)" maps to the tab count, so choosing it moves the panel after the last tab. With
		// tabs A, B, C the choices are A=0, B=1, C=2 and (End)=3.
		modules.put("(End)",tabPanel.getPanelTabCount());
		        
		String res = (String)JOptionPane.showInputDialog(frame,			
			 		 "Move current module before :",
			 		 ATVSTECentral.ApplicationName(),
			 		 JOptionPane.PLAIN_MESSAGE,
			 		 null,
			 		 modules.keySet().toArray(),
			 		 "");
				
		if (res==null) {
			return;
		}
		int idxMDe = tabPanel.indexOfPanel(modulepanel);
		// The chosen label always comes from the map's own keys, so the lookup finds an index.
		int idxMA = modules.get(res);        
		tabPanel.movePanelTab(idxMDe,idxMA);		
	}
	
	/**
	 * Applies a new name to the selected module, then asks the panels that reference this module
	 * to refresh so their labels show the new name.
	 */
	void mnuModuleRename_clicked(ActionEvent e) {
		DefaultModulePanel modulepanel = tabPanel.getSelectedPanel();
		if (modulepanel==null) {			
			return;
		}		
		
		String name = dlgRename.show(modulepanel);				
		// An empty name is stored as null.
		modulepanel.getModule().setName(("".equals(name) ? null: name));
		tabPanel.refreshPanel(modulepanel);
		
		// To be sure each panels will refresh their contexts
		if (modulepanel.getModule() instanceof itValueGiver) {
			// Affected panels are found by the module's index() used as a tab index. A component
			// at that index that is not a DefaultModulePanel, such as the log tab, triggers a
			// ClassCastException, which is ignored.
			Iterator i = atvste.automations().getAutomatedParams((itValueGiver)modulepanel.getModule()).iterator();
			while (i.hasNext()) {				
				try {
					((DefaultModulePanel)tabPanel.getComponentAt(((clParamAuto)i.next()).module.index())).informRefreshNeeded();	
				} catch(ClassCastException ex) {}
			}
		}
		
		// Same lookup for the modules that this module triggers.
		if (modulepanel.getModule() instanceof itTriggerMsg) {
			Iterator i = atvste.triggers().getTriggeredModules((itTriggerMsg)modulepanel.getModule()).iterator();
			while (i.hasNext()) {							
				try{
					((DefaultModulePanel)tabPanel.getComponentAt(((clModuleAbstract)i.next()).index())).informRefreshNeeded();
				} catch(ClassCastException ex) {}
			}
		}
		
		// Same lookup for the parameters that this module releases.
		if (modulepanel.getModule() instanceof itReleaseMsg) {
			Iterator i = atvste.releasers().getReleasedParams((itReleaseMsg)modulepanel.getModule()).iterator();
			while (i.hasNext()) {												
				try {
					((DefaultModulePanel)tabPanel.getComponentAt(((clParamAuto)i.next()).module.index())).informRefreshNeeded();
				} catch(ClassCastException ex) {}			
			}							
		}
	}
	
	/**
	 * Dispatches Help, Preferences and Properties items by their action command; only "Log"
	 * changes state, and the other commands show fixed messages.
	 */
	protected void mnuHelp_clicked(ActionEvent e) {
		String cmd = e.getActionCommand();
		// The commands are compared with ==, so they match the literal strings given to
		// setActionCommand in jbInit.
		if (cmd=="About") {
			JOptionPane.showMessageDialog(frame,"No About window implemented in this default Gui",ATVSTECentral.ApplicationName(),JOptionPane.INFORMATION_MESSAGE);
		} else if (cmd=="Log") {
			if (doLog) {
				setLogMode(false);				
			} else {
				setLogMode(true);				
			}
		} else if (cmd=="Options") {
			JOptionPane.showMessageDialog(frame,"No Options window implemented in this default Gui",ATVSTECentral.ApplicationName(),JOptionPane.INFORMATION_MESSAGE);
		} else if (cmd=="Properties") {
			JOptionPane.showMessageDialog(frame,"No Properties window implemented in this default Gui",ATVSTECentral.ApplicationName(),JOptionPane.INFORMATION_MESSAGE);			
		}
	}

	/**
	 * Registers the in-window writer with the central logger at most once, removes it when logging
	 * stops, then shows or hides the log tab to match.
	 */
	private void setLogMode(boolean doLog) {
		this.doLog = doLog;		
		if (doLog) {
			if (!ATVSTECentral.logger().containsLogger(logger)) {
				ATVSTECentral.logger().addLogger(logger);
			}
		} else {
			ATVSTECentral.logger().removeLogger(logger);
		}		
		ShowHideLogPanel();
	}

	/**
	 * Handles the log tab buttons; the Clear button carries the command "New" and empties the text
	 * area.
	 */
	void btnLog_clicked(ActionEvent e) {
		String cmd = e.getActionCommand();
		// Writes a timestamped header through addLog, so it appears only while logging is on.
		if (cmd == "LogEnsemble") {
			addLog("== Model (" + Calendar.getInstance().getTime() + ") =============================\n");
		} else if (cmd != "Save" && cmd == "New") {
			try {
				// Removes the whole document from offset 0 to its length; text still waiting in
				// the writer's buffer is not affected.
				txtLog.getDocument().remove(0,txtLog.getDocument().getLength());
			} catch(BadLocationException ex) {
				ATVSTECentral.logger().log3.println(GenericException.FormatMessage("Error while emptying log",ex));
			}			
		}
	}
	
	public boolean IsLogging() {
		return doLog;
	}
		
	public void addLog(String log) {
		addLog(log,false);
	}
		
	/**
	 * force writes even when logging is off; ShowHideLogPanel uses it to write its resume marker.
	 * Each entry gets a newline and an immediate flush into the text area, and write errors are
	 * ignored.
	 */
	protected void addLog(String log,boolean force) {
		if (doLog || force) {
			try {
				logger.write(log);
				logger.write("\n");
				logger.flush();
			} catch(IOException ex){}
		}
	}
	
	
	
	/**
	 * Clicking any light resets all three indicators to inactive.
	 */
	void icoBeat_clicked(MouseEvent e) {
		icoBeat.setInactif();
		icoSubBeat.setInactif();
		icoReceivedMidi.setInactif();		
	}
	
	/**
	 * Routes every File menu command. Open, New from file and New ask about unsaved changes first,
	 * then load on a worker thread and rebuild the tabs on the Swing thread. Any exception thrown
	 * directly here is shown in a warning dialog.
	 */
	void mnuFile_clicked(ActionEvent e) {
		String cmd = e.getActionCommand();
		try {
			if ("Open".equals(cmd) || "OpenAsNew".equals(cmd)) {
				// A false result means the user cancelled or the save failed, so nothing is
				// opened.
				if (!checkHasChangedAndAskForSave()) {
					return;						
				}			
				if ("Open".equals(cmd)) {
					fileChooser.setDialogTitle("Open");    			    					    				
				} else {
					fileChooser.setDialogTitle("New from file");    			    					    					
				}
				// Stops when the dialog is cancelled or closed.
				int res = fileChooser.showOpenDialog(frame);   			
				if (res!=JFileChooser.APPROVE_OPTION) {
					return;
				}
				final File file = fileChooser.getSelectedFile();
				// Loading runs off the Swing thread; a load failure is reported through
				// invokeLater and leaves the current tabs as they are.
				Thread t = new Thread(new Runnable() { public void run() {
					try {
						// cmd is captured by the inner class, so it must stay effectively final,
						// which it is.
						if ("Open".equals(cmd)) {
							atvste.OpenEnsemble(file);
						} else {
							atvste.NewEnsembleFromFile(file);
						}
					} catch(final Exception ex) {						
						javax.swing.SwingUtilities.invokeLater(new Runnable() { public void run() {
						JOptionPane.showMessageDialog(frame,ex.getMessage(),ATVSTECentral.ApplicationName(),JOptionPane.WARNING_MESSAGE);
						}});
						return;
					}
					// We'll remove all tabs from the tabsPanel
					javax.swing.SwingUtilities.invokeLater(new Runnable() {
						public void run() {	
							// Only itModulePanel components are removed, so the log tab, if
							// present, survives the reload.
							Component c [] = tabPanel.getComponents();
							for (int i=0;i<c.length;i++) {
								if (c[i] instanceof itModulePanel) {
									tabPanel.remove(c[i]);
								}
							}													
							// Rebuilds the known-message sets and the tabs for the newly loaded
							// ensemble.
							DisplayEnsemble();
						
	    					// Warnings recorded during the load are only announced here; the
	    					// details are in the log.
	    					if (DefaultWeldedexGUI.this.atvste.getCurrentEnsemble().isLoadedWithWarnings()) {
	    						JOptionPane.showMessageDialog(frame,"Some warnings were issued during ensemble load. Please refer to log file for more information.",ATVSTECentral.ApplicationName(),JOptionPane.WARNING_MESSAGE);
	    					}
						}});
				}		        					
			}); 
			t.start();						
			} else if (cmd == "New") {
							
				if (checkHasChangedAndAskForSave()) {
					Thread t = new Thread(new Runnable() { public void run() {
						try {
							// The previous ensemble is kept so that the next check can tell
							// whether NewEnsemble actually replaced it.
							DefaultEnsemble ens = atvste.getCurrentEnsemble();
							atvste.NewEnsemble();
							// If the current ensemble still equals the previous one, the tabs are
							// left untouched and only a log line is written.
							if (atvste.getCurrentEnsemble().equals(ens)) {
								ATVSTECentral.logger().log2.println("NewEnsemble has not produced a new ensemble, I don't go further with panels renewing");
								return;		
							}
						} catch(final Exception ex) {
							javax.swing.SwingUtilities.invokeLater(new Runnable() { public void run() {
							JOptionPane.showMessageDialog(frame,ex.getMessage(),ATVSTECentral.ApplicationName(),JOptionPane.WARNING_MESSAGE);
							}});
							return;
						}
						
						// We'll remove all tabs from the tabsPanel
						javax.swing.SwingUtilities.invokeLater(new Runnable() {
							public void run() {	
								Component c [] = tabPanel.getComponents();
								for (int i=0;i<c.length;i++) {
									if (c[i] instanceof itModulePanel) {
										tabPanel.remove(c[i]);
									}
								}					
							DisplayEnsemble();		
							}});
					}		        
				});
				t.start();
			}
		} else if (cmd == "Save" && atvste.getEnsembleFile()!=null) {
		// Plain Save with a known file writes straight to that file, with no dialog unless the
		// ensemble is empty.
		Save();	    			
		} else if (cmd == "SaveAs" || (cmd == "Save" && atvste.getEnsembleFile()==null)) {
		// Used for Save As and also for a Save when no file is set yet; the title is updated
		// afterwards because the ensemble name may have changed.
		SaveAs();
		setDialogTitle();
		} else if (cmd == "Exit") {    
		// Calls windowClosing directly on each listener registered on the frame with a synthetic
		// WINDOW_CLOSING event; whether the window closes is left to those listeners.
		WindowListener [] listeners = frame.getWindowListeners();
		WindowEvent we = new WindowEvent(frame,WindowEvent.WINDOW_CLOSING);
		for (int i=0;i<listeners.length;i++) {
			listeners[i].windowClosing(we);
		}	
		}
		} catch(Exception ex) {
			// Errors from Save and SaveAs reach this handler; the worker threads report their own
			// errors separately.
			JOptionPane.showMessageDialog(frame,ex.getMessage(),ATVSTECentral.ApplicationName(),JOptionPane.WARNING_MESSAGE);
			return;
				}
				
	}	
	
		
	/**
	 * Saves to the current file unless the user declines to save an empty ensemble.
	 */
	private void Save() throws Exception {
		if (!checkSaveEmptyEnsemble()) {
		return;
			}
		atvste.SaveEnsemble();
	}		

	/**
	 * Returns false when the user cancels the file dialog or declines to overwrite;
	 * checkHasChangedAndAskForSave treats false as "do not continue".
	 */
	private boolean SaveAs() throws Exception {       		
		if (!checkSaveEmptyEnsemble()) { 
		// When the user declines to save an empty ensemble, this returns true and no file is
		// written.
		return true; 
			}        		
				fileChooser.setDialogTitle("Save As");    			    					    				    				        			
				int res = fileChooser.showSaveDialog(frame);
				
		if (res!=JFileChooser.APPROVE_OPTION) {
		return false;   				
		}
				    			
		File file = fileChooser.getSelectedFile();
				// The default extension is added when the name has another extension or no dot at
				// all. With ".ens": "song" becomes "song.ens" and "song.txt" becomes
				// "song.txt.ens", while "song.ens", "song." and ".ens" are kept as typed.
				String s = file.getName();    				
				int i = s.lastIndexOf('.');					
				String ext = atvste.getDefaultFileExtension();
		if ((i>0 &&  i<s.length()-1 && !s.substring(i).toLowerCase().equals(ext)) ||  i==-1) {    				
				file = new File(file.getParent(),file.getName() + ext);
			}
		// If the chosen file exists and is not the current ensemble file, we ask for confirmation
				File fOrig = atvste.getEnsembleFile();    			
		// Overwriting another existing file needs confirmation; saving again over the current
		// ensemble file does not.
		if (file.exists() && !file.equals(fOrig)) {    				
		int res2 = JOptionPane.showConfirmDialog(frame,"This file already exists. Do you still want to use it ?",ATVSTECentral.ApplicationName(),JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
		if (res2!=JOptionPane.OK_OPTION) {
		return false;                    				
						}        					
					}        					
				// Saving through this overload sets the target file, so later Save commands reuse
				// it.
				atvste.SaveEnsemble(file);
				return true;
			}
	

	/**
	 * Returns true when the caller may go on: nothing changed, the user chose No, or the save
	 * succeeded. It returns false on Cancel, on closing the dialog, on a cancelled Save As, or
	 * when the save threw.
	 */
	protected  boolean checkHasChangedAndAskForSave() {
		if (atvste.hasStateChanged()) {
			// ask for saving
				int res = JOptionPane.showConfirmDialog(frame,"The ensemble has changed since last save. Do you want to save it before continuing ?",ATVSTECentral.ApplicationName(),JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);
				// Closing the dialog counts as Cancel.
				if (res==JOptionPane.CANCEL_OPTION || res==JOptionPane.CLOSED_OPTION) {
				return false;
				}
				
				// A No answer falls through to the final true, so the unsaved changes are dropped.
				if (res==JOptionPane.YES_OPTION) {
					try {    								
						if (atvste.getEnsembleFile()!=null) {		
							Save();
							return true;
						} else if (SaveAs()) {
							return true;
						} else {
							return false;
						}
				    } catch(Exception ex) {
				    	JOptionPane.showMessageDialog(frame,ex.getMessage(),ATVSTECentral.ApplicationName(),JOptionPane.WARNING_MESSAGE);														    						
				    	return false;
				    }
				}					
			} 
		return true;
	}    	

	/**
	 * Asks for confirmation only when the ensemble has no modules. It returns false for No or a
	 * closed dialog, and true otherwise.
	 */
	protected boolean checkSaveEmptyEnsemble() {
		if (atvste.modules().size()==0) {
			int res = JOptionPane.showConfirmDialog(frame,"This ensemble ensemble is empty. Do you want to save it though ?",ATVSTECentral.ApplicationName(),JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
			if (res==JOptionPane.NO_OPTION || res==JOptionPane.CLOSED_OPTION) {
			return false;
			}
		}
		return true;
	}      					
		


	/**
	 * The first time logging is turned on, this builds the log panel, adds it as a "Log" tab and
	 * selects it. Later calls re-add or remove that same panel, so text written earlier stays in
	 * it.
	 */
	private void ShowHideLogPanel() {
		// Builds the read-only text area, its scroll pane and its buttons once, and keeps them for
		// later toggles.
		if (doLog && panLog==null) {
		panLog = new JPanel(new BorderLayout());
			txtLog = new JTextArea(5,30);
			txtLog.setEditable(false);
			JScrollPane sclLog = new JScrollPane(txtLog,
		        JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
		        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);			
		panLog.add(sclLog,BorderLayout.CENTER);

			JPanel panButtons = new JPanel(new FlowLayout());
			panLog.add(panButtons,BorderLayout.SOUTH);
			JButton button;
			ATVSTEGUI_btnLog_ActionAdapter adapter  = new ATVSTEGUI_btnLog_ActionAdapter(this);
		
		button = new JButton("Clear");
			button.setMnemonic('C');
			button.setActionCommand("New");
		button.addActionListener(adapter);
			panButtons.add(button);
		
			button = new JButton("Save");
			button.setMnemonic('S');
			button.setActionCommand("Save");
		button.addActionListener(adapter);
		
		button = new JButton("Model");
		button.setMnemonic('M');
		button.setActionCommand("LogEnsemble");
		button.addActionListener(adapter);			
		panButtons.add(button);
			
			tabPanel.addTab("Log",panLog);
			tabPanel.setSelectedComponent(panLog);
		} else if (doLog) {
		// We enable the log tabpane if it is not enabled
			if (tabPanel.indexOfComponent(panLog)==-1) {
				// Re-adds the saved panel only if it is not already a tab, so repeated calls do
				// not add duplicate tabs.
				tabPanel.addTab("Log",panLog);
			tabPanel.setSelectedComponent(panLog);
		}
		} else if (!doLog && panLog!=null) {
		// We disable the log tabpane
			tabPanel.remove(panLog);
			// Forced, so the marker goes into the hidden log area even though logging is now off.
			addLog("-- Resume Log --------------------------",true);
		}
		// Keeps the Help->Log check mark in step with the state, including when logging is turned
		// on from the startup preference.
		mnuHelpLog.setState(doLog);
		// The log tab counts toward the tab count, so it alone is enough to show the tab card.
		ShowHideTabPanels();
	}

	/**
	 * Builds a module's panel by reflection. It returns null when no panel class is registered for
	 * the module; any other failure is logged and rethrown to the caller.
	 */
	private DefaultModulePanel CreatePanel(clModuleAbstract module) throws Exception {
		DefaultModulePanel panel;
		try {
				// The constructor service decides which panel class belongs to this module.
				Class<? extends itModulePanel> c = ATVSTECentral.Constructor().getClassModulePanel(module);
			if (c==null) {
		return null;
		}
			// The panel class needs a public constructor taking (itWeldedexGUI, clModuleAbstract);
			// getConstructor throws NoSuchMethodException otherwise, and the cast below needs a
			// DefaultModulePanel subclass.
			Class [] ctParamLookup = { itWeldedexGUI.class,clModuleAbstract.class };			
			Constructor ct = c.getConstructor(ctParamLookup);
			Object[] ctParamInit = { this,module };
			panel = (DefaultModulePanel)ct.newInstance(ctParamInit);
			// New panels are marked for refresh so they fill their contents from the module.
			panel.informRefreshNeeded();
		} catch(Exception e) {
			e.printStackTrace(ATVSTECentral.logger().log1);
			throw e;
		} 		
		return panel;
	}

	/**
	 * Delete and Rename need at least one module; Move needs at least two, because with one module
	 * there is nowhere to move it.
	 */
	private void EnableMenus() {
		int s = atvste.modules().size();
		if (s>=1) {
			mnuModuleDelete.setEnabled(true);
			mnuModuleRename.setEnabled(true);
			if (s>=2) {
				mnuModuleMove.setEnabled(true);
			} else {
				mnuModuleMove.setEnabled(false);
			}	
		
		} else {
			mnuModuleDelete.setEnabled(false);
			mnuModuleRename.setEnabled(false);
		}
		
		ShowHideTabPanels();
		
	}

	private void ShowHideTabPanels() {
		// Shows the tab card when any tab exists, module or log, and the empty placeholder
		// otherwise.
		if (tabPanel.getTabCount()>0) {
			((CardLayout)panTab.getLayout()).first(panTab);
		} else {
			((CardLayout)panTab.getLayout()).last(panTab);
		}
	}


	
	///////////////////////////////////////////////////////////////////////////////////	 							
	//////////////////////	 itMessage Listing
	///////////////////////////////////////////////////////////////////////////////////	 							

	///////////////////////////////////////////////////////////////////////
	//	TriggerMsgs

	/**
	 * Default implementation for each module that needs to list the available trigger messages
	 */
	public List<DefaultNode<itTriggerMsg>> ListTriggerMsgs() {
		// Builds a flat node list in sections: MIDI In, tempo-based, time-based and modules, each
		// headed by a TitleNode. Each message is flagged as used if the trigger registry already
		// exports it.
		Set usedMessages = atvste.triggers().ExportMessages();		
		ArrayList<DefaultNode<itTriggerMsg>> nodes = new ArrayList<DefaultNode<itTriggerMsg>>();
		// We list Midi messages
		nodes.add(new TitleNode(clMidiMsgReceivable.class,"MIDI In messages"));		
		// knownMidiMsg must already have been built by DisplayEnsemble; the loop iterates it
		// directly.
		for (clMidiMsg m:knownMidiMsg) {			
			boolean used = false;
			itTriggerMsg mit = null;							
			// A message that is not a trigger is converted with CastToInterface; if that throws or
			// returns null, the message is left out.
			if (!(m instanceof itTriggerMsg)) {
				try {
					mit = (itTriggerMsg) m.CastToInterface(itTriggerMsg.class);
				} catch(Exception ex) {}					
			} else {
				mit = (itTriggerMsg)m;
			}
				
			if (mit==null) {
				continue;
			}
			used = usedMessages.contains(mit);
			// MIDI out messages bound to a producer are left out. Unbound ones are converted to
			// the trigger form once more and kept only if that works.
			if (mit instanceof clMidiMsgOut) {					
			if (((clMidiMsgOut)mit).getProducer()!=null) {
							continue;						
						}
						try {
							mit = (itTriggerMsg) ((clMidiMsg)mit).CastToInterface(itTriggerMsg.class);							
						}	catch(Exception ex) {}							
				if (mit==null) {
					continue;
						}
					}				
				nodes.add(new MessageNode(mit,used,ATVSTECentral.Descriptor().getMessageLabel(m)));
		}
		// We list beats		
		nodes.add(new TitleNode(clBeatMsg.class,"Tempo based"));
		// isFromTempo splits knownBeatFactors between the tempo-based section and the time-based
		// section below, so each entry appears in exactly one of them.
		for (clBeatTimeMsg m:knownBeatFactors) {
		boolean used = false;
		if (!m.isFromTempo()) {
				continue;
			}
		used = usedMessages.contains(m);
			nodes.add(new MessageNode(m,used,ATVSTECentral.Descriptor().getMessageLabel(m)));
		}
		// We list Time
		nodes.add(new TitleNode(clTimeMsg.class,"Time based"));
		for (clBeatTimeMsg m:knownBeatFactors) {
		boolean used = false;
		if (m.isFromTempo()) {
			continue;
			}
		used = usedMessages.contains(m);
			nodes.add(new MessageNode(m,used,ATVSTECentral.Descriptor().getMessageLabel(m)));		
		}
		// We now list modules		
		nodes.add(new TitleNode(clModuleAbstract.class,"Weldedex modules"));
		// Modules that report themselves as not selectable are left out entirely.
		for (clModuleAbstract m:atvste.modules()) {
			if (!m.isSelectable()) {
				continue;
			}						
			boolean ok = false;
			boolean used = false;
			// It can be implemented itTriggerMsg
			if (m instanceof itTriggerMsg) {
				// A module that is itself a trigger is listed under its own label.
				ok = true;
				used = usedMessages.contains(m);
				nodes.add(new MessageNode((itTriggerMsg)m,used,ATVSTECentral.Descriptor().getMessageLabel(m)));
			}
			// It can also be itOutable and have something trigerrable						
			if (m instanceof itOutable) {
				itOutMsg out = m.getProducedMsg();
				// The produced message is listed as well when it is a different object and is a
				// trigger. If the module was already listed, its label gets " (out)" so the two
				// rows can be told apart.
				if (!m.equals(out)&&(out instanceof itTriggerMsg)) {
					String lab = ATVSTECentral.Descriptor().getMessageLabel(m);
					if (ok) {
						lab = lab + " (out)";
					}
					used = usedMessages.contains(out);
					ok = true;
					nodes.add(new MessageNode((itTriggerMsg)out,used,lab));
				}						
			}
			// It cannot be accepted as a trigger message
			if (!ok) {
				// A selectable module with nothing usable as a trigger is still listed, as a plain
				// DefaultNode with only its label.
				nodes.add(new DefaultNode<itTriggerMsg>(ATVSTECentral.Descriptor().getMessageLabel(m)));						
			}
		}			
		return nodes;		
	}
	
	/**
	 * When a new message has been created 
	 * the message will be added to the list 
	 */
	public boolean informNewTriggerMessageCreated(itTriggerMsg msg) {
		// Routes the message to the known MIDI or beat/time set by its concrete type; a null
		// message or any other type returns false.
		if (msg==null) {
			return false;
		}
		if (msg instanceof clMidiMsg) {
			return addKnowMidiMsg((clMidiMsg)msg);
		} else if (msg instanceof clBeatTimeMsg) {
			return addKnowBeatTimeMsg((clBeatTimeMsg)msg);
		} else {
			return false;
		}
	}
	
	/**
	 * When a trigger message is deleted, it is removed
	 * from the list of available messages
	 */
	public boolean removeListedTriggerMsg(itTriggerMsg msg) {
		// A null message counts as a successful removal; other types are routed like in
		// informNewTriggerMessageCreated.
		if (msg==null) {
			return true;
		}		
		if (msg instanceof clMidiMsg) {
			return removeKnowMidiMsg((clMidiMsg)msg);
		} else if (msg instanceof clBeatTimeMsg) {
			return removeKnowBeatTimeMsg((clBeatTimeMsg)msg);
		} else {
			return false;
		}
	}
	
	///////////////////////////////////////////////////////////////////////
	//	AutoMessages
	
	/**
	 * Default implementation for each module that needs to list the available automation messages
	 */
	public List<DefaultNode<itValueGiver>> ListAutomationsMsgs()  {
		// Same layout as ListTriggerMsgs, but built from value givers: MIDI messages, the value
		// givers each module exposes, and VST messages when the application has any.
		Set<itValueGiver> usedMessages = atvste.automations().ExportMessages();
		ArrayList<DefaultNode<itValueGiver>> nodes = new ArrayList<DefaultNode<itValueGiver>>();		
		// We list Midi messages
		nodes.add(new TitleNode(clMidiMsgAutomation.class,"MIDI In messages"));		
		for (clMidiMsg m:knownMidiMsg) {
			boolean used = false;
			itValueGiver mit = null;
			if (!(m instanceof itValueGiver)) {
				try {
					mit = (itValueGiver) m.CastToInterface(itValueGiver.class);
				} catch(Exception ex) {}					
			} else {
				mit = (itValueGiver)m;
			}
			if (mit==null) {
				continue;
			}			
		used = usedMessages.contains(mit);
		nodes.add(new MessageNode(mit,used,ATVSTECentral.Descriptor().getMessageLabel(m)));
		}
		// We now list modules		
		nodes.add(new TitleNode(clModuleAbstract.class,ATVSTECentral.ApplicationName() + " modules"));		
		for (clModuleAbstract m:atvste.modules()) {
			if (!m.isSelectable()) {
				continue;
			}							
			// Each value giver becomes its own node; a module with none is listed only as a plain
			// label.
			itValueGiver [] givers = m.getTriggerValueGivers();					
			if (givers.length!=0) {
				for (itValueGiver g:givers) {
					nodes.add(new MessageNode(g,usedMessages.contains(g),ATVSTECentral.Descriptor().getMessageLabel(g)));	
				}	
			} else {
				nodes.add(new DefaultNode<itValueGiver>(ATVSTECentral.Descriptor().getMessageLabel(m)));						
			}
		}

		// The VST section, title included, is added only when at least one VST message exists.
		if (atvste.vstmsgs().size()>0) {
		nodes.add(new TitleNode(clVSTMsg.class,"VST messages"));		
		for (clVSTMsg m:atvste.vstmsgs()) {
				boolean used = usedMessages.contains(m);
				nodes.add(new MessageNode(m,used,ATVSTECentral.Descriptor().getMessageLabel(m)));								
			}
		}
		
		return nodes;
	}
			
	/**
	 * When a new message has been created 
	 * the message will be added to the list 
	 */
	public boolean informNewAutomationMessageCreated(itValueGiver giver) {
		if (giver==null) {
			return false;
		}
		// Classification uses the giver's parent message, so a value taken from a MIDI message
		// adds that whole message to the known set.
		itMessage msg = giver.getParentMessage();
		if (msg instanceof clMidiMsg) {
			return addKnowMidiMsg((clMidiMsg)msg);
		} else if (msg instanceof clBeatTimeMsg) {
			return addKnowBeatTimeMsg((clBeatTimeMsg)msg);		
		} else {
			return false;
		}
	}	
		
	/**
	 * When an automation message is deleted, it is removed
	 * from the list of available messages
	 */
	public boolean removeListedAutomationMsg(itValueGiver giver) {
		if (giver==null) {
			return false;
		}
		// Also resolves to the parent message before removing; a null giver returns false here.
		itMessage msg = giver.getParentMessage();
		if (msg instanceof clMidiMsg) {
			return removeKnowMidiMsg((clMidiMsg)msg);
		} else if (msg instanceof clBeatTimeMsg) {
			return removeKnowBeatTimeMsg((clBeatTimeMsg)msg);		
		} else {
			return false;
		}
	}
				
				
	///////////////////////////////////////////////////////////////////////
	//	MIDIProducer
	
	/**
	 * Default implementation for each module that needs to list the available MIDI producer messages
	 */
	public List<DefaultNode<itMidiProducer>> ListMidiProducerMsgs() {
		// Used flags for MIDI producers come from the trigger registry's exported messages.
		Set usedMessages = atvste.triggers().ExportMessages();		
		ArrayList<DefaultNode<itMidiProducer>> nodes = new ArrayList<DefaultNode<itMidiProducer>>();
		// We list Midi messages
		nodes.add(new TitleNode(clMidiMsgReceivable.class,"MIDI In messages"));		
		for (clMidiMsg m:knownMidiMsg) {			
			boolean used = false;
			itMidiProducer mit = null;							
			if (!(m instanceof itMidiProducer)) {
				try {
					// The message is converted to itReceivableAtRuntime and then cast to
					// itMidiProducer. If the result does not implement itMidiProducer, the
					// ClassCastException is caught and the message is skipped.
					mit = (itMidiProducer) m.CastToInterface(itReceivableAtRuntime.class);
				} catch(Exception ex) {}					
			} else {
				mit = (itMidiProducer)m;
			}				
			if (mit==null) {
				continue;
			}
			used = usedMessages.contains(mit);
			if (mit instanceof clMidiMsgOut) {					
				if (((clMidiMsgOut)mit).getProducer()!=null) {
					continue;						
				}
				try {
					mit = (itMidiProducer) ((clMidiMsg)mit).CastToInterface(itReceivableAtRuntime.class);							
				}	catch(Exception ex) {}							
				if (mit==null) {
					continue;
				}
			}				
			nodes.add(new MessageNode(mit,used,ATVSTECentral.Descriptor().getMessageLabel(m)));
		}
		
		nodes.add(new TitleNode(clModuleAbstract.class,"Weldedex modules"));
		for (clModuleAbstract m:atvste.modules()) {
			if (!m.isSelectable()) {
				continue;
			}						
			boolean ok = false;
			// A module can contribute a node for itself and another for its produced message, in
			// the same way as in ListTriggerMsgs.
			boolean used = usedMessages.contains(m);
			// It can be implemented itMidiProducer
			if (m instanceof itMidiProducer) {
				ok = true;
				used = usedMessages.contains(m);
				nodes.add(new MessageNode((itMidiProducer)m,used,ATVSTECentral.Descriptor().getMessageLabel(m)));
			}
			// It can also be itOutable and have something trigerrable						
			if (m instanceof itOutable) {
				itOutMsg out = m.getProducedMsg();
				if (!m.equals(out)&&(out instanceof itMidiProducer)) {
					String lab = ATVSTECentral.Descriptor().getMessageLabel(m);
					if (ok) {
						lab = lab + " (out)";
					}
					nodes.add(new MessageNode((itMidiProducer)out,usedMessages.contains(out),lab));
					ok = true;
				}						
			}
			// It cannot be accepted as a MIDI producer
			if (!ok) {
				nodes.add(new DefaultNode<itMidiProducer>(ATVSTECentral.Descriptor().getMessageLabel(m)));						
			}
		}			
		
		return nodes;
	}
	
	/**
	 * When a new message has been created 
	 * the message will be added to the list 
	 */
	public boolean informNewMidiProducerMessageCreated(itMidiProducer msg) {
		if (msg==null) {
			return false;
		}
		// Only MIDI messages are recorded; any other producer type returns false.
		if (msg instanceof clMidiMsg) {
			return addKnowMidiMsg((clMidiMsg)msg);
		} else {
			return false;
		}
	}
	
	/**
	 * When a MIDI producer message is deleted, it is removed
	 * from the list of available messages
	 */
	public boolean removeListedMidiProducerMsg(itMidiProducer msg) {
		if (msg==null) {
			// A null producer counts as a successful removal.
			return true;
		}		
		if (msg instanceof clMidiMsg) {
			return removeKnowMidiMsg((clMidiMsg)msg);
		} else {
			return false;
		}
	}
	
	
	///////////////////////////////////////////////////////////////////////
	//	OutMessages
	
	/**
	 * Default implementation for each module that needs to list the available out messages
	 */
	public List<DefaultNode<itOutMsg>> ListOutMsgs() {
		// Only MIDI out messages are offered; beat and time messages and modules are not listed
		// here.
		Set usedMessages = atvste.outs().ExportMessages();		
		ArrayList<DefaultNode<itOutMsg>> nodes = new ArrayList<DefaultNode<itOutMsg>>();
		// We list Midi messages
		nodes.add(new TitleNode(clMidiMsgOut.class,"MIDI Out messages"));		
		for (clMidiMsg m:knownMidiMsg) {
			boolean used = false;
			itOutMsg mit = null;
			// Conversion failures are ignored and the message is skipped, as in the other lists.
			if (!(m instanceof itOutMsg)) {
				try {
					mit = (itOutMsg) m.CastToInterface(itOutMsg.class);
				} catch(Exception ex) {}					
			} else {
				mit = (itOutMsg)m;
			}
			
			if (mit==null) {
				continue;
			}
			used = usedMessages.contains(mit);
			nodes.add(new MessageNode(mit,used,ATVSTECentral.Descriptor().getMessageLabel(m)));					
		}
		return nodes;
	}
	
	/**
	 * When a new message has been created 
	 * the message will be added to the list 
	 */
	public boolean informNewOutMessageCreated(itOutMsg msg) {
		if (msg==null) {
			return false;
		}
		// Beat/time out messages are still recorded in knownBeatFactors, even though ListOutMsgs
		// does not list them.
		if (msg instanceof clMidiMsg) {
			return addKnowMidiMsg((clMidiMsg)msg);
		} else if (msg instanceof clBeatTimeMsg) {
			return addKnowBeatTimeMsg((clBeatTimeMsg)msg);
		} else {			
			return false;
		}
	}
	
	/**
	 * When an out message is deleted, it is removed
	 * from the list of available messages
	 */
	public boolean removeListedOutMsg(itOutMsg msg) {
		if (msg==null) {
			// A null message counts as a successful removal.
			return true;
		}		
		if (msg instanceof clMidiMsg) {
			return removeKnowMidiMsg((clMidiMsg)msg);
		} else if (msg instanceof clBeatTimeMsg) {
			return removeKnowBeatTimeMsg((clBeatTimeMsg)msg);
		} else {
			return false;
		}
	}
	
	///////////////////////////////////////////////////////////////////////
	//	ReleaseMsgs
	
	/**
	 * Default implementation for each module that needs to list the available release messages
	 */
	public List<DefaultNode<itReleaseMsg>> ListReleaseMsgs() {
		// Same four sections as ListTriggerMsgs, with every test and conversion done against
		// itReleaseMsg and used flags taken from the release registry.
		Set usedMessages = atvste.releasers().ExportMessages();		
		ArrayList<DefaultNode<itReleaseMsg>> nodes = new ArrayList<DefaultNode<itReleaseMsg>>();
		// We list Midi messages
		nodes.add(new TitleNode(clMidiMsgReceivable.class,"MIDI In messages"));		
		for (clMidiMsg m:knownMidiMsg) {			
			boolean used = false;
			itReleaseMsg mit = null;			
			// Converting to public interface
			if (!(m instanceof itReleaseMsg)) {
				try {
					mit = (itReleaseMsg) m.CastToInterface(itReleaseMsg.class);
				} catch(Exception ex) {}					
			} else {
				mit = (itReleaseMsg)m;
			}
			if (mit==null) {
				continue;
			}
			used = usedMessages.contains(mit);
			if (mit instanceof clMidiMsgOut) {					
			if (((clMidiMsgOut)mit).getProducer()!=null) {
							continue;						
				}
				try {
					mit = (itReleaseMsg) ((clMidiMsg)mit).CastToInterface(itReleaseMsg.class);							
				}	catch(Exception ex) {}							
				if (mit==null) {
					continue;
				}
			}				
				nodes.add(new MessageNode(mit,used,ATVSTECentral.Descriptor().getMessageLabel(m)));
		}
		
		// We list beats		
		nodes.add(new TitleNode(clBeatMsg.class,"Tempo based"));
		for (clBeatTimeMsg m:knownBeatFactors) {
			boolean used = false;
			if (!m.isFromTempo()) {
				continue;
			}
			used = usedMessages.contains(m);
			nodes.add(new MessageNode(m,used,ATVSTECentral.Descriptor().getMessageLabel(m)));
		}
		// We list Time
		nodes.add(new TitleNode(clTimeMsg.class,"Time based"));
		for (clBeatTimeMsg m:knownBeatFactors) {
			boolean used = false;
			if (m.isFromTempo()) {
				continue;
			}
			used = usedMessages.contains(m);
			nodes.add(new MessageNode(m,used,ATVSTECentral.Descriptor().getMessageLabel(m)));		
		}
		
		// We now list modules		
		nodes.add(new TitleNode(clModuleAbstract.class,"Weldedex modules"));
		for (clModuleAbstract m:atvste.modules()) {
			if (!m.isSelectable()) {
				continue;
			}						
			boolean ok = false;
			boolean used = false;
			// It can be implemented itReleaseMsg
			if (m instanceof itReleaseMsg) {
				ok = true;
				used = usedMessages.contains(m);
				nodes.add(new MessageNode((itReleaseMsg)m,used,ATVSTECentral.Descriptor().getMessageLabel(m)));
			}
			// It can also be itOutable and have something releasable						
			if (m instanceof itOutable) {
				itOutMsg out = m.getProducedMsg();
				if (!m.equals(out)&&(out instanceof itReleaseMsg)) {
					String lab = ATVSTECentral.Descriptor().getMessageLabel(m);
					if (ok) {
						lab = lab + " (out)";
					}
					nodes.add(new MessageNode((itReleaseMsg)out,usedMessages.contains(out),lab));
					ok = true;
				}						
			}
			// It cannot be accepted as a release message
			if (!ok) {
				nodes.add(new DefaultNode<itReleaseMsg>(ATVSTECentral.Descriptor().getMessageLabel(m)));						
			}
		}			
		
		return nodes;
	}
	
	/**
	 * When a new message has been created 
	 * the message will be added to the list 
	 */
	public boolean informNewReleaseMessageCreated(itReleaseMsg msg) {
		// Routes the new release message to the matching known set; unknown types return false.
		if (msg==null) {
			return false;
		}
		if (msg instanceof clMidiMsg) {
			return addKnowMidiMsg((clMidiMsg)msg);
		} else if (msg instanceof clBeatTimeMsg) {
			return addKnowBeatTimeMsg((clBeatTimeMsg)msg);
		} else {
			return false;
		}
	}
	
	/**
	 * When a release message is deleted, it is removed
	 * from the list of available messages
	 */
	public boolean removeListedReleaseMsg(itReleaseMsg msg) {
		// A null message counts as a successful removal.
		if (msg==null) {
			return true;
		}		
		if (msg instanceof clMidiMsg) {
			return removeKnowMidiMsg((clMidiMsg)msg);
		} else if (msg instanceof clBeatTimeMsg) {
			return removeKnowBeatTimeMsg((clBeatTimeMsg)msg);
		} else {
			return false;
		}
	}
	
	
	///////////////////////////////////////////////////////////////////////
	//	Basic recorded messages
	
	/**
	 * Add a new valid midi message that
	 * should be known.
	 * @return Always true;
	 */
	public boolean addKnowMidiMsg(clMidiMsg midi) {			
		// Looks for an existing entry by equals with a linear scan, whereas TreeSet.add tests
		// duplicates by ordering. The message is added only when no equal one is found, and the
		// method returns true either way.
		boolean found = false;
		for (clMidiMsg m:knownMidiMsg) {							
			if (midi.equals(m)) {
				found = true;
				break;
			}
		}
		if (!found){
		knownMidiMsg.add(midi);
		}	
		return true;
	}
	
	/**
	 * Add a new valid beattime message that
	 * should be known.
	 * @return Always true;
	 */
	public boolean addKnowBeatTimeMsg(clBeatTimeMsg time) {
		// Same duplicate check by equals for beat and time messages; the result is always true.
		boolean found = false;
		for (clBeatTimeMsg m:knownBeatFactors) {
			if (time.equals(m)) {
				found = true;
				break;
			}
		}
		if (!found) {
			knownBeatFactors.add(time);
		}
		return true;
	}
		
	/**
	 * If exist, the clMidiMsg is removed from the known MidiMsg's list
	 * @return True if the deletion is successful
	 */
	public boolean removeKnowMidiMsg(clMidiMsg midi) {		
		// Removing inside the for-each is followed by an immediate return, so the iterator is
		// never advanced after the change and no ConcurrentModificationException can occur.
		for (clMidiMsg m:knownMidiMsg) {
			if (midi.equals(m)) {
				knownMidiMsg.remove(m);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * If exist, the clBeatTimeMsg is removed from the known beat factors list
	 * @return True if the deletion is successful
	 */
	public boolean removeKnowBeatTimeMsg(clBeatTimeMsg time) {
		// Removes the first entry equal to the given message and returns true, or returns false
		// when none matches.
		for (clBeatTimeMsg m:knownBeatFactors) {
			if (time.equals(m)) {
				knownBeatFactors.remove(m);
				return true;
			}
		}
		return false;
	}	


}//Class DefaultWeldedexGUI
