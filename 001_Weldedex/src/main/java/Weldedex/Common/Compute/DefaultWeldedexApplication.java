/*
 * Central application object: it reads a bundled configuration and a writable preferences file
 * when built, holds the current ensemble, and passes play, tempo and editing calls on to that
 * ensemble. The constructor finds the application directory from where this class was loaded, and
 * makeApplicationFile resolves the preferences file and the default-ensemble template under that
 * directory. Start and Stop collect MIDI events from those ensemble outputs that produce MIDI, and
 * they set or clear the playing flag. The methods that replace the ensemble check that flag first.
 * Terminate writes the preferences back to disk, and tempo changes go out to property-change
 * listeners registered here.
 */
package Weldedex.Common.Compute;

import Weldedex.Common.GUI.itWeldedexGUI;
import Weldedex.Common.Misc.ATVSTECentral;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Document;

public class DefaultWeldedexApplication implements itWeldedexApplication  {

	/**
	 * Classpath resource name. The leading slash makes getResourceAsStream search from the
	 * classpath root instead of this class's package.
	 */
	private final static String pathToConfig="/application.properties";
	
    /**
     * Read-only settings loaded once from the bundled resource. The preferences below are loaded
     * from a file in the application directory and saved back to it.
     */
    protected Properties config = null;
    protected Properties preferences = null;

    private String pathToFiles = null;
    private String product = null;
    private String version = null;
    private String copyright = null;

    /**
     * Template file used by NewEnsemble. It is set to null when it cannot be resolved or once
     * loading it has failed, so later calls build an empty ensemble instead.
     */
    protected File defaultNewFile= null;
    protected float defaultBpm;
    
	/**
	 * True when the constructor received a positive parameter count. nbVSTParameters itself is
	 * passed to every ensemble this class builds.
	 */
	private boolean VstApplication = false;
	protected DefaultEnsemble currentEnsemble = null;
	protected final int nbVSTParameters;
    /**
     * Set by Start and cleared by Stop. NewEnsemble and the open methods refuse to replace the
     * ensemble while it is true.
     */
    protected boolean playing = false;
    protected itWeldedexGUI gui = null;
    
	private StringBuffer previousLog = new StringBuffer();
	/**
	 * Created lazily on the first listener registration, so firing before any listener exists does
	 * nothing.
	 */
	private PropertyChangeSupport changeSupport = null;
    
	
	public DefaultWeldedexApplication(int nbVSTParameters) {
		
		ATVSTECentral.logger().log2.println(">>Reading Properties");
		InputStream is=null;
	    try {
	      is = this.getClass().getResourceAsStream(pathToConfig);
	      config = new Properties();
	      config.load(is);
	      is.close();
	      ATVSTECentral.logger().log3.println("Properties loaded");
	    }  catch(Exception ex) {
	      ATVSTECentral.logger().log1.println("Problem finding the application.properties file");
	      ex.printStackTrace(ATVSTECentral.logger().log1);
	      System.exit(0);
	    }
	    
	    ATVSTECentral.logger().log2.println(">>Reading Preferences");
	    File file=null;
	    
	    // Both keys default to empty. Example: application.path "conf" and application.preferences
	    // "user.properties" give pathToFiles "/conf/", so the preferences file is
	    // conf/user.properties under the application directory. An empty path gives "/", which
	    // puts files directly in that directory.
	    String path = config.getProperty("application.path","");
	    String f=config.getProperty("application.preferences","");
	    
        if (!"".equals(path)) {
        	this.pathToFiles = "/" + path + "/";
        }  else {
        	this.pathToFiles = "/";
        }
        
        // Created before the try so that, if the file is missing or unreadable, preferences stays
        // an empty set and every later lookup falls back to its default.
        preferences = new Properties();
	    try {

        	file = makeApplicationFile(f);
	    	try (InputStream in = new FileInputStream(file)) { preferences.load(in); }
	    	ATVSTECentral.logger().log3.println("Preferences loaded");
	    }
	    catch(Exception ex) {
	      ATVSTECentral.logger().log1.println("Problem finding file (" + f + ")");
	      ex.printStackTrace(ATVSTECentral.logger().log1);
	    }
	    
	    try {
	    	// A missing key gives level 3. A non-numeric value throws NumberFormatException, which
	    	// the catch turns into level 1.
	    	ATVSTECentral.logger().setLevel(Integer.parseInt(preferences.getProperty("log.loglevel","3")));
	    } catch (Exception ex) {
	    	ATVSTECentral.logger().setLevel(1);
	    }
	    
	    this.nbVSTParameters = nbVSTParameters;
	    
        VstApplication = this.nbVSTParameters > 0;
		// This parse has no catch, so a non-numeric application.defaultbpm propagates
		// NumberFormatException out of the constructor.
		this.defaultBpm = Float.parseFloat(config.getProperty("application.defaultbpm","60"));
	    
        try {
        	// Only resolves the path and does not open the file. A wrong ensemble.new value
        	// therefore surfaces later, when NewEnsemble tries to load it.
        	defaultNewFile = makeApplicationFile(config.getProperty("ensemble.new",null));
        }  catch(Exception ex) {
    		ATVSTECentral.logger().log1.println(GenericException.FormatMessage("Cannot load default file", ex));
    		ex.printStackTrace(ATVSTECentral.logger().log1);
    		defaultNewFile = null;
        }
		this.version = config.getProperty("application.version","?.?.?.?");
		this.product = config.getProperty("application.product","?");
		this.copyright = config.getProperty("application.copyright","Copyright 2006-2009");
	}
	
	/**
	 * Zero VST parameters, so isVstApplication returns false.
	 */
	public DefaultWeldedexApplication() {
		this(0);
	}

    /**
     * Requires a current ensemble. The ensemble's file is remembered as ensemble.startfile unless
     * its string form equals the ensemble.new setting. The whole preferences set is then written
     * out.
     */
    public void Terminate() {
        if (currentEnsemble.getFile() != null 
        		&& !currentEnsemble.getFile().toString().equals(config.getProperty("ensemble.new",null))) {
        	preferences.setProperty("ensemble.startfile",currentEnsemble.getFile().getAbsolutePath());
        }

        ATVSTECentral.logger().log1.println(">>Saving Preferences");
        OutputStream os;
        try {
			// This is the same file the constructor read. If the application directory cannot be
			// resolved, the method logs the problem and returns without saving.
			os = new FileOutputStream(makeApplicationFile(config.getProperty("application.preferences")));
			
		} catch (Exception ex) {
			ATVSTECentral.logger().log1.println(GenericException.FormatMessage("Problem finding application.properties file", ex));
			ex.printStackTrace(ATVSTECentral.logger().log1);
			return;
		}
        // Java 9 resource form: the stream opened above is closed after store, whether or not
        // writing succeeds.
        try (os) {
			preferences.store(os,null);
			ATVSTECentral.logger().log2.println("\tPreferences saved");
		} catch (IOException ex) {
	        ATVSTECentral.logger().log1.println(GenericException.FormatMessage("Cannot open the file", ex));
	        ex.printStackTrace(ATVSTECentral.logger().log1);
		}                

    }

    /**
     * When asked, the ensemble is reinitialized at time now before anything else. Playing is then
     * set and the GUI frozen before events are gathered. Events come back in the order the outputs
     * iterate and, within one output, in the order its producer returns them. Outputs that are not
     * itMidiProducer add nothing, and with no events the result is an empty array.
     */
    public clMidiEvent[] Start(long now, boolean reinitialize) {
    	
		if (reinitialize) currentEnsemble.ReInitialize(now);
		
    	this.playing = true;
    	if (gui != null) gui.freezeGUI(true);
    
        List<clMidiEvent> midiouts = new ArrayList<clMidiEvent> (10);
		    for (itOutMsg m : currentEnsemble.outs) {
		    	if (m instanceof itMidiProducer) {
		    		int M = 0;
		    		for (clMidiEvent event : ((itMidiProducer) m)._Start(now)) {
		    			midiouts.add(event);
		    			M++;
		    		}
		    		if (M>0) ATVSTECentral.logger().log3.println("=== Start: " + m.toString() + " has generated " + M + " outs");
		    	}
		    }
		    
		    clMidiEvent[] evts = new clMidiEvent[midiouts.size()];
		    return midiouts.toArray(evts); 			
	
    }

    /**
     * Mirrors Start, but in reverse order: the stop events are gathered first, and only then is
     * playing cleared and the GUI unfrozen.
     */
    public clMidiEvent[] Stop(long now) { 

        List<clMidiEvent> midiouts = new ArrayList<clMidiEvent> (10);
		    for (itOutMsg m : currentEnsemble.outs) {
		    	ATVSTECentral.logger().log4.println("About to ask to " + m.toString() + " to send stop messages");
		    	if (m instanceof itMidiProducer) {
		    		int M = 0;
		    		for (clMidiEvent event : ((itMidiProducer) m)._Stop(now)) {
		    			midiouts.add(event);
		    			M++;
		    		}
		    		if (M>0) ATVSTECentral.logger().log3.println("=== Stop:" + m.toString() + " has generated " + M + " outs");
		    	}
		    }
		    
		this.playing = false;
    	if (gui != null) gui.freezeGUI(false);

        clMidiEvent[] evts = new clMidiEvent[midiouts.size()];
		    return midiouts.toArray(evts);

        
    }

    public boolean isPlaying() { return this.playing; }
    
	public int getVSTParametersCount() {return nbVSTParameters; }

	/**
	 * Zero or negative bpm is rejected before the metronome is touched. Old and new tempo go to
	 * the change event, and PropertyChangeSupport sends no notification when the two are equal.
	 */
	public void setTempo(float bpm, long now) {
		if (bpm <= 0) throw new IllegalArgumentException("The bpm must be greatar than 0");
		float oldbpm = currentEnsemble.metronome.getTempo();
		currentEnsemble.metronome.setTempo(bpm, now);
		firePropertyChange("Tempo", oldbpm, bpm);
	}
    
	public String getConfig(String pref, String def) {
		return config.getProperty(pref,def);
	}
	
	public void addLog(String log) {
		ATVSTECentral.logger().log1.println(log);
	}
	
	public String getPreference(String pref,String def) {
		return preferences.getProperty(pref,def);
	}

	public String getPreference(String pref) {
		return preferences.getProperty(pref);
	}
	
	/**
	 * Only the four keys below are accepted; any other key throws IllegalArgumentException and
	 * nothing is stored. Values are normalised before storing: for the boolean keys, anything
	 * other than "true" (in any case) becomes "false", so "yes" is saved as "false".
	 */
	public void setPreference(String pref, String value) throws IllegalArgumentException {
        if ("log.onstart".equals(pref)) {
        	Boolean l = Boolean.valueOf(value);
        	value = l.toString();
        }
        else
        if ("log.loglevel".equals(pref)) {
        	// A non-numeric value throws NumberFormatException, itself an
        	// IllegalArgumentException, before the logger level or the preference changes. "04" is
        	// stored as "4" and sets level 4.
        	Integer m = Integer.valueOf(value); 
        	value = m.toString();
        	ATVSTECentral.logger().setLevel(m);
        }
        else
        if ("ensemble.autoload".equals(pref)) {
        	Boolean l = Boolean.valueOf(value);
        	value = l.toString();
        }
        else
        if ("ensemble.path".equals(pref)) {
        	// The directory must already exist. It is stored as an absolute path, so a relative
        	// value is resolved against the working directory at call time.
        	File file = new File(value);
        	if (!file.isDirectory()) throw new IllegalArgumentException("This directory is invalid");
        	value = file.getAbsolutePath();
        }
        else
        	throw new IllegalArgumentException("This preference cannot be set");

        preferences.setProperty(pref,value);
	}
	
	
	/**
	 * The first registration creates the support object; removals made before that return quietly.
	 */
	synchronized public void addPropertyChangeListener(PropertyChangeListener listener) {
		if (changeSupport == null)  changeSupport = new PropertyChangeSupport(this);
		changeSupport.addPropertyChangeListener(listener);
    }

	synchronized public void removePropertyChangeListener(PropertyChangeListener listener) {
		if (changeSupport == null)  return;
		changeSupport.removePropertyChangeListener(listener);
	}
	
	synchronized public void addPropertyChangeListener(String propertyName,PropertyChangeListener listener) {
		if (changeSupport == null)  changeSupport = new PropertyChangeSupport(this);
		changeSupport.addPropertyChangeListener(propertyName, listener);
    }
    
	synchronized public void removePropertyChangeListener(String propertyName,PropertyChangeListener listener) {
		if (changeSupport == null)  return;
		changeSupport.removePropertyChangeListener(propertyName, listener);
	}
	
	/**
	 * Does nothing until a listener has been added.
	 */
	public void firePropertyChange(String propertyName, Object oldValue,Object newValue)  {
		if (changeSupport == null) return;
		changeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}

    
    /**
     * Null until an ensemble has been set; the constructor does not create one.
     */
    final public DefaultEnsemble getCurrentEnsemble() {
    	return currentEnsemble;
    }
    
    final public void SaveEnsemble() throws Exception {
    	currentEnsemble.Save();
    }
    
    final public void SaveEnsemble(File file) throws Exception {
    	currentEnsemble.Save(file);
    }
    
    /**
     * Resolves the name in the directory held by the "Ensembles" preference and appends the
     * configured extension. Example: "song" with extension ".ens" gives song.ens there. If the
     * preference is missing, the parent is null and File treats the name as relative to the
     * working directory.
     */
    final public void SaveEnsemble(String fileName) throws Exception {
    	SaveEnsemble (new File(preferences.getProperty("Ensembles"),fileName + getDefaultFileExtension()));
    }
          
    /**
     * The current ensemble is kept only if it is unmodified, has no file and has no modules.
     * Otherwise the method loads the default template, or builds an empty ensemble when no
     * template is set or loading it fails. It assigns currentEnsemble directly rather than through
     * setCurrentEnsemble.
     */
    final public DefaultEnsemble NewEnsemble() throws IsPlayingException {
    	if (isPlaying()) throw new IsPlayingException("The application is playing. A new ensemble cannot be created");
    	
    	if (currentEnsemble != null && 
    			!currentEnsemble.hasStateChanged() &&
    			currentEnsemble.getFile() == null &&
    			currentEnsemble.modules.size() == 0) {
    		ATVSTECentral.logger().log3.println("NewEnsemble: return current, because it has a no-file, empty and unmodified ensemble");
    		return currentEnsemble;
    	}
    	
    	DefaultEnsemble ensemble = null;
    	if (defaultNewFile != null) {
    		try {
    			ensemble = NewDefaultEnsemble();
    		} catch (Exception ex) {
    			ATVSTECentral.logger().log1.println(GenericException.FormatMessage("Cannot load the default file " + defaultNewFile.getAbsolutePath(),ex));
    			ex.printStackTrace(ATVSTECentral.logger().log1);
    			// Cleared so the failing template is not retried on every new ensemble.
    			defaultNewFile = null;
    			ensemble = NewEmptyEnsemble();
    		}
    	} else {
    		ensemble = NewEmptyEnsemble();
    	}
  
    	currentEnsemble = ensemble; 
    	return currentEnsemble; 
    }    
    
    /**
     * Loads through LoadEnsembleAsNew, which uses the same four-argument constructor as the
     * default template. Any load failure is logged and rethrown as a GenericException naming the
     * file. The current ensemble changes only after a successful load, and IsPlayingException
     * reaches the caller unwrapped because its check is outside the try.
     */
    public DefaultEnsemble NewEnsembleFromFile(File file) throws Exception {
    	if (isPlaying()) throw new IsPlayingException("The application is playing. A new ensemble cannot be loaded");
    	
        
        try {
        	DefaultEnsemble ensemble = LoadEnsembleAsNew(file);
           	setCurrentEnsemble(ensemble);
         }
    	
        catch (Exception ex) {
	    	ex.printStackTrace(ATVSTECentral.logger().log1);
	    	throw new GenericException("An error occurred while trying to open " + file.getAbsolutePath(), ex);
        }
        	
        return currentEnsemble;
    }

    
    /**
     * Uses the same name-to-file resolution as SaveEnsemble(String).
     */
    final public DefaultEnsemble OpenEnsemble(String ensembleName) throws Exception {
    	return OpenEnsemble (new File(preferences.getProperty("Ensembles"),ensembleName + getDefaultFileExtension()));
    }
    
    /**
     * Same error handling as NewEnsembleFromFile, but the load goes through the three-argument
     * constructor.
     */
    final public DefaultEnsemble OpenEnsemble(File file) throws Exception {
    	if (isPlaying()) throw new IsPlayingException("The application is playing. A new ensemble cannot be loaded");
        
        try {
           	DefaultEnsemble ensemble = LoadEnsemble (file);
           	setCurrentEnsemble (ensemble);
         }
    	
        catch (Exception ex) {
	    	ex.printStackTrace(ATVSTECentral.logger().log1);
	    	throw new GenericException("An error occurred while trying to open " + file.getAbsolutePath(), ex);
        }
        	
        return currentEnsemble;
    }
	
    /**
     * The whole data array is passed to LoadEnsemble. byteSize only decides whether anything is
     * loaded and is returned on success. A size of zero or less returns 0 and leaves the current
     * ensemble unchanged.
     */
    final public int OpenEnsemble (byte[] data, int byteSize, boolean isPreset) throws Exception {
    	if (isPlaying()) throw new IsPlayingException("The application is playing. A new ensemble cannot be loaded");
        
        if (byteSize > 0) {
 			try {
 				DefaultEnsemble ensemble = LoadEnsemble (data);
                setCurrentEnsemble (ensemble);
    			return byteSize;
             }                

             catch (Exception ex) {
     	    	ex.printStackTrace(ATVSTECentral.logger().log1);
     	    	throw new GenericException("An error occurred while trying to open from chunk", ex);
             }
        }
        else {
        	return 0;
        }
    }
    
    
    /**
     * The protected factories below let a subclass supply its own ensemble. Each passes the
     * parameter count and the default bpm.
     */
    protected DefaultEnsemble NewDefaultEnsemble() throws Exception {
		return new DefaultEnsemble (defaultNewFile,nbVSTParameters,defaultBpm,true);
    }
    
    protected DefaultEnsemble NewEmptyEnsemble() {
    	return new DefaultEnsemble (nbVSTParameters,defaultBpm);
    }
     
    protected DefaultEnsemble LoadEnsembleAsNew(File file) throws Exception {
    	return new DefaultEnsemble (file,nbVSTParameters,defaultBpm,true);
    }
    
    protected DefaultEnsemble LoadEnsemble(File file) throws Exception {
    	return new DefaultEnsemble (file,nbVSTParameters,defaultBpm);
    }
    
    protected DefaultEnsemble LoadEnsemble(Document document) throws Exception {
    	return new DefaultEnsemble (document,nbVSTParameters,defaultBpm);
    }
    
    protected DefaultEnsemble LoadEnsemble(byte[] data) throws Exception {
    	return new DefaultEnsemble (data,nbVSTParameters,defaultBpm);
    }
    
    /**
     * Hook used by the open methods; NewEnsemble does not go through it.
     */
    protected void setCurrentEnsemble (DefaultEnsemble ensemble) {
    	currentEnsemble = ensemble;
    }
         
    
    /**
     * These delegators and the accessors below all dereference currentEnsemble, so they throw
     * NullPointerException when none is set.
     */
    public void IndicateStateChanged() { currentEnsemble.IndicateStateChanged(); }
	public boolean hasStateChanged() { return currentEnsemble.hasStateChanged(); }
	public String getEnsembleName() { return currentEnsemble.getName(); }
	public File getEnsembleFile() { return currentEnsemble.getFile(); }
	public void ReInitialize(long now) { currentEnsemble.ReInitialize(now); }
    
    
	
	public clModules modules() {return currentEnsemble.modules; }
    public clMsgsTrigger triggers() {return currentEnsemble.triggers; }
    public clMsgsReleaser releasers() {return currentEnsemble.releasers; }
	public clMsgsOut outs() { return currentEnsemble.outs; }
	public clMsgsAutomation automations() { return currentEnsemble.automations; }
	public clVSTs vstmsgs() { return currentEnsemble.vstmsgs; }


	public boolean isVstApplication() {
		return VstApplication;
	}
	
	public itWeldedexGUI getGUI() {
		return gui;
	}

	public void setGUI(itWeldedexGUI gui) {
		this.gui = gui;
	}
   
 
    final public String getApplicationName() { return product; }
    final public String getVersion() { return version; }
    final public String getCopyright() { return copyright; }

    private String fileExtension = null;
	/**
	 * Built from the ensemble.extension setting of the central application object on the first
	 * call, then cached. An empty setting yields just ".".
	 */
	final public String getDefaultFileExtension() { 
		if (fileExtension == null) fileExtension = "." + ATVSTECentral.Application().getConfig("ensemble.extension","");
		return fileExtension; 
	}
	
    /**
     * Cache of the application directory, resolved on the first makeApplicationFile call. It stays
     * null after a failed lookup, so the lookup is retried on the next call.
     */
    File appDir = null; 
    /**
     * Resolves pathToFiles plus path against the application directory. pathToFiles must already
     * be set, and the constructor sets it before its first call. Throws IllegalArgumentException
     * when the directory cannot be found.
     */
    final public File makeApplicationFile(String path) throws IllegalArgumentException {
    	String p = pathToFiles + path;
    	
    	if (appDir == null)    	
    		appDir =  getClassRootDirectory(this.getClass());
    	return new File(appDir,p);
    }

    
    /**
     * Finds the directory that holds the classes by looking up the class's own .class resource and
     * reading its URL. Any failure, including the checks below, is rethrown as
     * IllegalArgumentException with the original exception as its cause.
     */
    static public File getClassRootDirectory(Class<?> clazz) throws IllegalArgumentException {
    	try {
	    	String resName = "/" + clazz.getName().replace('.', '/') + ".class";		
	    	URL url = clazz.getResource(resName);
	    	// Decoding turns escapes such as %20 back into characters, so the path matches the
	    	// file system.
	    	String path = URLDecoder.decode(url.toString(),"UTF-8");
	    System.out.println(path);
	    	// Loaded from a jar: the jar path is the text between the 9-character "jar:file:"
	    	// prefix and "!", and its parent directory is returned. For example,
	    	// jar:file:/opt/app/app.jar!/p/C.class gives /opt/app.
	    	if (path.startsWith("jar:file:")){

	    		int index = path.indexOf("!");
	    		if (index < 9) throw new IllegalArgumentException("Cannot find application path. Invalid path:  " + path);
	    		path = path.substring(9, index);
	    		File file = new File(path).getParentFile();
	              ATVSTECentral.logger().log2.println("Application path is: " + file);
	    		return file;
	    	}

	    	// Loaded from a class directory: the 5-character "file:" prefix and the trailing
	    	// resource name are cut off. For example, file:/opt/app/classes/p/C.class with resName
	    	// /p/C.class gives /opt/app/classes.
	    	if (path.startsWith("file:")){
	    		int index = path.lastIndexOf(resName);
	    		if (index < 5) throw new IllegalArgumentException("Cannot find application path. Invalid path:  " + path);
	    		path = path.substring(5, index);
	    		File file = new File(path);
	              ATVSTECentral.logger().log2.println("Application path is: " + file);
	    		return file;
	    	}

	    	throw new IllegalArgumentException("Cannot find application path. Invalid path:  " + path);
    	}
    	catch (Exception e) {
    		throw new IllegalArgumentException("Cannot find application path", e);
    	}
    }
}
