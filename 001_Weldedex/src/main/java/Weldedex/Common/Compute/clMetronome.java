/*
 * Converts timestamps into a fractional beat count at an adjustable tempo in beats per minute.
 * Each tempo change records the beat reached and the change time, so later beats are computed from
 * that anchor. Only the default tempo is saved and restored through Store and Load.
 */
package Weldedex.Common.Compute;

import Weldedex.Common.Misc.ATVSTECentral;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class clMetronome 
{
    private long    lastTempoChange;
    private float   beatAtLastTempoChange;
    private float   timeAtStart;
    private float   tempo;
    private float   defaultTempo;
    private float   value;
    private long	lastComputedTime;
    
    
    public clMetronome(float tempo)
    {
        // ReInitialize runs while defaultTempo is still 0; the following setDefaultTempo puts the
        // real tempo in place.
        ReInitialize(0);
        setDefaultTempo(tempo);
    }
    
    private clMetronome(DefaultEnsemble ensemble, float tempo)
    {
        ReInitialize(0);
        setDefaultTempo(tempo);
    }
    
    public void setDefaultTempo (float newTempo)
            throws IllegalArgumentException
    {
        if(newTempo <= 0)
        {
            throw new IllegalArgumentException("The bpm must be greatar than 0");
        }

        tempo = newTempo;
        defaultTempo = newTempo;
    }
    
    public void setTempo(float newTempo, long now)
    {
        // Freezes the beat reached at the old tempo before switching, so the beat count stays
        // continuous.
        beatAtLastTempoChange = getCurrentBeat(now);
        lastTempoChange = now;
        
        tempo = newTempo;
    }
    
    public float getTempo()
    {
    	return tempo;
    }
    
    public long getBeatLength()
    {
        // Time units per beat, with a minute counted as 60,000,000 units; at 120 bpm this gives
        // 500000.
        return (long)(60*1000000/tempo);
    }
    
    public float getCurrentBeat(long now)
    {
    	// When now is not after lastComputedTime, the cached value is returned. Example: 120 bpm,
    	// anchor beat 2 at time 0, now 1000000 gives 2 + 2 = 4.
    	if(now > lastComputedTime)
  	  	{
    		float dt = now - lastTempoChange;
    		float dbeat = dt/getBeatLength();
    		value = beatAtLastTempoChange + dbeat;
    	}
    	
    	return value;
    }
    
    public float getTimeSinceStart(long now)
    {
    	return now - timeAtStart;
    }
    
    /**
     * Reinitialize the metronom to a time
     * and the default bpm
     * @param now at what time initialize it.
     */
    public void ReInitialize(long now)
    {
        // Makes the next getCurrentBeat call recompute.
        lastComputedTime      = Long.MIN_VALUE;
        beatAtLastTempoChange = 0;
        lastTempoChange       = now;
        timeAtStart           = now;
        
        setTempo(defaultTempo, now);
    }
    
    public void Store(Properties desc)
    {
        //Store the metronom info
        desc.setProperty("Default_bpm", Float.toString(defaultTempo));
    }
    
    public List<Exception> Load(Properties desc) 
            throws Exception
    {
        try
        {
            ATVSTECentral.logger().log2.println("\tGetting the default tempo");
            setDefaultTempo(Float.parseFloat(desc.getProperty("Default_bpm", null)));
        }
        catch(Exception ex)
        {
            // A missing, non-numeric or non-positive value comes back as a warning instead of
            // being thrown.
            ArrayList<Exception> warnings = 
                    new ArrayList<Exception>(1);
            warnings.add(new InvalidFileFormatException("Invalid default tempo", ex));
            return warnings;
        }
        return Collections.emptyList();
    }
}
