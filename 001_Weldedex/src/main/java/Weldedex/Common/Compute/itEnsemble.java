package Weldedex.Common.Compute;

import java.io.File;
import java.util.Set;

/**
 * <p>
 * This interface is designed to represent a setting. That is a list of messages
 * that can be processed by triggers, and the definition of the triggers related
 * to these messages.
 * </p>
 */

public interface itEnsemble
{
    /**
     * Exports the messages of the given type.
     * 
     * @param type
     *            The type of messages you want
     * @return A set of messages
     */
    public <T extends itMessage> Set<T> ExportMessages(Class<T> type);

    /**
     * Indicates the state of the ensemble has changed, making the ensemble not
     * up to date anymore (it needs to be saved)
     * 
     */
    public void IndicateStateChanged();

    public boolean IsExpectingMidi();

    /**
     * Reinitializes this ensemble.
     */
    public void ReInitialize(long now);

    /**
     * Saves this ensemble to its existing file
     */
    public void Save() throws Exception;

    /**
     * Saves this ensemble to the specified file
     */
    public void Save(File file) throws Exception;
    
    public File getFile();
    
    public String getName();

    public String getPreference(String key);

    /**
     * Same preference store as the one-argument form, with a caller-supplied default.
     */
    public String getPreference(String key, String defaultValue);

    /**
     * @return true if a change to the ensemble occurred.
     */
    public boolean hasStateChanged();

    /**
     * May refuse a key or value with IllegalArgumentException; which ones is left to the
     * implementation.
     */
    public void setPreference(String key, String value) throws IllegalArgumentException;
    
    public clMetronome metronome();
    
    public int Export(byte[][] buffers, boolean Replacing);
}
