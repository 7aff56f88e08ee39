package Weldedex.Common.Compute;

import Weldedex.Common.GUI.itWeldedexGUI;

import java.io.File;

/**
 * Several members share their names and signatures with itEnsemble: preferences, state change,
 * file and name.
 */
public interface itWeldedexApplication {

    public itWeldedexGUI getGUI();

    public void setGUI(itWeldedexGUI gui);

    /**
     * Indicates the state of the ensemble has changed, making the ensemble not
     * up to date anymore (it needs to be saved)
     * 
     */
    public void IndicateStateChanged();

    /**
     * Returns a new empty instance of a setting.
     * 
     * @throws IsPlayingException
     *             If the application is currently playing music
     */
    public itEnsemble NewEnsemble() throws IsPlayingException;

    /**
     * Creates a new instance of a setting, and fills it with the contents of
     * the specified file
     */
    public itEnsemble NewEnsembleFromFile(File file) throws Exception;

    /**
     * Opens and returns the setting contained in the provided file
     */
    public itEnsemble OpenEnsemble(File file) throws Exception;

    /**
     * Opens and returns the setting contained in the provided file
     */
    public itEnsemble OpenEnsemble(String fileName) throws Exception;

    /**
     * Saves the setting to its known file
     */
    public void SaveEnsemble() throws Exception;

    /**
     * Saves the setting to the file
     */
    public void SaveEnsemble(File file) throws Exception;

    /**
     * Saves the setting to the file
     */
    public void SaveEnsemble(String fileName) throws Exception;
    
    /**
     * Start the sequencer and the sequenced outs.
     * @return An array of the midi events that need to be taken into account just now
     */
    public clMidiEvent[] Start(long ticksAheadOf, boolean flushMessages);

    /**
     * Stop the sequencer and the sequenced outs.
     * @return An array of the midi events that need to be taken into account just now
     */
    public clMidiEvent[] Stop(long ticksAheadOf);
    
    public void Terminate();
    
    public void addLog(String log);
    
    public clMsgsAutomation automations();
    
    public itEnsemble getCurrentEnsemble();
    
    public File getEnsembleFile();
    
    public String getEnsembleName();

    /**
     * Same two-form preference access as itEnsemble, the second taking a caller-supplied default.
     */
    public String getPreference(String key);

    public String getPreference(String key, String defaultValue);

    /**
     * @return true if a change to the ensemble occurred.
     */
    public boolean hasStateChanged();
    
    /**
     * This is the state in which NewEnsemble throws IsPlayingException, so callers can check it
     * first.
     */
    public boolean isPlaying();

    public clModules modules();
    
    public clMsgsOut outs();

    public clMsgsReleaser releasers();

    public void setPreference(String key, String value) throws IllegalArgumentException;

    public clMsgsTrigger triggers();

    /**
     * Positions in the returned list equal each message's index, which clVSTMsg.CreateFromXML
     * relies on when it looks up the ensemble's list.
     */
    public clVSTs vstmsgs();
    
    public String getApplicationName();
    
    public String getVersion();
    
    public String getCopyright();
    
    /**
     * Declared to throw any Exception, so loading from raw bytes must be guarded by the caller.
     */
    public int OpenEnsemble(byte[] datas, int frameSize, boolean overrideExisting) throws Exception;

    public String getConfig(String key, String defaultValue);
    public String getDefaultFileExtension();

    /**
     * Sets the new tempo at the given tick.
     * @param bpm New Beat per minute value
     * @param tick The tick from which the new tempo applies
     */
    public void setTempo(float bpm, long tick);
    
    public int getVSTParametersCount();
    
    public boolean isVstApplication();
}
