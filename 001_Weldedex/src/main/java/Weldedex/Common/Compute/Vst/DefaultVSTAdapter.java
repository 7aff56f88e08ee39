package Weldedex.Common.Compute.Vst;

import Weldedex.Common.Compute.GenericException;
import Weldedex.Common.Compute.GenericRuntimeException;
import Weldedex.Common.Compute.IsPlayingException;
import Weldedex.Common.Compute.MidiDefinitionParseException;
import Weldedex.Common.Compute.MidiEventsStack;
import Weldedex.Common.Compute.clMetronome;
import Weldedex.Common.Compute.clMidiEvent;
import Weldedex.Common.Compute.clMidiMsg;
import Weldedex.Common.Compute.clMidiMsgFull;
import Weldedex.Common.Compute.clVSTMsg;
import Weldedex.Common.Compute.itExternalRuntimeMessage;
import Weldedex.Common.Compute.itWeldedexApplication;
import Weldedex.Common.GUI.DefaultWeldedexGUI;
import Weldedex.Common.GUI.itWeldedexGUI;
import Weldedex.Common.Misc.ATVSTECentral;
import Weldedex.Common.Misc.itMidiDeviceTransmitter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.Transmitter;
import javax.swing.JOptionPane;

import jvst.wrapper.VSTPluginAdapter;
import jvst.wrapper.valueobjects.VSTEvent;
import jvst.wrapper.valueobjects.VSTEvents;
import jvst.wrapper.valueobjects.VSTMidiEvent;
import jvst.wrapper.valueobjects.VSTParameterProperties;
import jvst.wrapper.valueobjects.VSTTimeInfo;


/**
 * Bridges the VST host and the itWeldedexApplication: host time is turned into microsecond
 * timestamps, host MIDI is queued for the application or copied to a MidiDevice receiver, and the
 * application's events go back to the host as VST MIDI events.
 */
public abstract class DefaultVSTAdapter extends VSTPluginAdapter implements itMidiDeviceTransmitter
{
    private boolean AbletonLive=false;
    // NanoSeconds, PPQ position, tempo and bars validity flags
    protected static final int GETTIMEINFOFLAGS = 3840;
    protected double startTime=Long.MIN_VALUE;
    protected MidiEventsStack inStack = null;
    protected MidiEventsStack outStack = null;
    protected long lastProcessNow=Long.MIN_VALUE;
    protected int playingMode=-1;
    protected Receiver receiver=null;
    public final itWeldedexApplication atvste;

    /**
     * Defaults to 10 parameters.
     */
    public DefaultVSTAdapter(long Wrapper, Class<? extends itWeldedexApplication> clazz)
    {
        this(Wrapper,clazz,10);
    }
    public DefaultVSTAdapter(long Wrapper, Class<? extends itWeldedexApplication> clazz, int numParameters)
    {
        super(Wrapper);

        DefaultWeldedexGUI.setLookAndFeel();
        programsAreChunks(true);
        canProcessReplacing(true);
        ATVSTECentral.logger().log2.println("Host is: "+getHostProductString());
        AbletonLive=getHostProductString().contains("Live");
        // Preparing the plugin
        if(clazz==null)
            throw new NullPointerException("WeldedexApplication class cannot be null");
        try
        {
            // The application class must have a public constructor taking the parameter count as
            // an int.
            Constructor<? extends itWeldedexApplication> constructor =clazz.getConstructor(new Class[]{int.class});
            atvste = (constructor.newInstance(numParameters));
        }
        catch(InvocationTargetException ex)
        {throw new GenericRuntimeException("Impossible to instanciate a new "+clazz.toString(),ex.getCause());}
        catch(RuntimeException ex)
        {throw ex;}
        catch(Exception ex)
        {throw new GenericRuntimeException("Impossible to instanciate a new "+clazz.toString(),ex);}
        ATVSTECentral.logger().log2.println("+++Class created");
        
        // Registered before NewEnsemble, which runs with this adapter already set as the MIDI
        // controller.
        ATVSTECentral.setMidiControler(this);

        // Creating a new clEnsemble
        try
        {
            // A failure to open the default ensemble is only logged; construction still completes.
            atvste.NewEnsemble();
        }
        catch(IsPlayingException ex)
        {
            ATVSTECentral.logger().log1.println(GenericException.FormatMessage("+++Failed to open default file",ex));
        }   
    }

    public String getEffectName()
	{
		return ATVSTECentral.ApplicationName();
	}
	public String getVendorString()
	{
		return "Example Audio";
	}
	public String getProductString()
	{
		return ATVSTECentral.ApplicationName();
	}
    public abstract int getPlugCategory();

    public abstract int canDo(String str);
    protected boolean isAbletonLive()
    {
        return AbletonLive;
    }


    /**
     * Un-bypassing calls Start, so the next block resyncs the time base; always reports success.
     */
    public boolean setBypass(boolean bypass)
    {
        if(bypass)
        {
            ATVSTECentral.logger().log2.println("+++setBypass: Bypassed => Stop");
            Stop();
        }
        else
        {
            ATVSTECentral.logger().log2.println("+++setBypass: Un-bypassed => Start");
            Start();
        }
        return true;
    }
    public void resume()
    {
        ATVSTECentral.logger().log2.println("+++Resume");
        wantEvents(1);
    }
    public void suspend()
    {
        ATVSTECentral.logger().log2.println("+++Suspend requested");
    }
    public void open()
    {
        ATVSTECentral.logger().log2.println("+++Open requested");
        updateDisplay();
    }
    public void close()
    {
        ATVSTECentral.logger().log2.println("+++Closed requested");
        atvste.Terminate();
    }
    /**
     * Start has to run before any block so the stacks exist and the time anchors are reset.
     */
    public int startProcess()
    {
        ATVSTECentral.logger().log2.println("+++startProcess");
        wantEvents(1);
        Start();
        return 1;
       }
    public int stopProcess()
    {
        ATVSTECentral.logger().log2.println("+++stopProcess");
        Stop();
        return 1;
    }

    /**
     * Must be called before any sample buffer and events processing
     * >i.e. before processReplacing, processDoubleReplacing and processEvents
     */
    public void Start()
    {
        if(inStack==null) inStack=new MidiEventsStack();
        if(outStack==null) outStack=new MidiEventsStack();
        // Resetting these sentinels makes the next processEvents fail the startTime check and run
        // calculateStartNow before any timing is used.
        startTime=Long.MIN_VALUE;
        startNow=Long.MIN_VALUE;
        playingMode=-1;
        VSTTimeInfo time;
        ATVSTECentral.logger().log3.println("+++...Start: requesting for startup events");
        time = getTimeInfo(GETTIMEINFOFLAGS);
        double sampleRate=0D;
        if(time!=null)
        {
            sampleRate=time.getSampleRate();
            if(ATVSTECentral.logger().getLevel()>=3)
                ATVSTECentral.logger().log3.println(timeInfo2String(time));
        }
        else
            ATVSTECentral.logger().log1.println("+++Cannot retrieve a VSTTimeInfo on Start");
        try
        {
            // The ensemble always starts at time 0; the host time base is set later by
            // calculateStartNow in the first processEvents.
            clMidiEvent[] startEvents = atvste.Start(0,true);
            // Without time info the sample rate stays 0 and every startup event gets delta frame
            // 1.
            sendMessages(startEvents,sampleRate);
        }
        catch(Exception ex)
        {
            ATVSTECentral.logger().log1.println(GenericException.FormatMessage("+++Error while starting the atvste",ex));
            ex.printStackTrace(ATVSTECentral.logger().log1);
        }
        wantEvents(1);
    }
    /**Stops the atvste, sends its closing events to the host and purges the input stack.
     */
    public final void Stop()
    {
        ATVSTECentral.logger().log3.println("+++...Stop: requesting for closing events");
        VSTTimeInfo time = getTimeInfo(GETTIMEINFOFLAGS);
        double sampleRate=0D;
        if(time!=null)
        {
            sampleRate=time.getSampleRate();
            if(ATVSTECentral.logger().getLevel()>=3)
                ATVSTECentral.logger().log3.println(timeInfo2String(time));
        }
        else
            ATVSTECentral.logger().log1.println("+++Cannot retrieve a VSTTimeInfo on Stop");
        try
        {
            // lastProcessNow is Long.MIN_VALUE if no block was processed since construction; then
            // sendMessages gives every event delta frame 1.
            clMidiEvent[] stopEvents=atvste.Stop(lastProcessNow);
            sendMessages(stopEvents,sampleRate);
        }
        catch(Exception ex)
        {
            ATVSTECentral.logger().log1.println(GenericException.FormatMessage("+++Error while stopping the atvste",ex));
            ex.printStackTrace(ATVSTECentral.logger().log1);
        }
        // Queued input is dropped so it is not processed after a restart; inStack is still null if
        // Start never ran.
        if(inStack!=null)
            inStack.purgeAll();
    }

    //****** Main Processing ********

    /**Call the process method of the controled ensemble according to the time informations given by the host.
     * @param ev the events received from the host
     * @return always 1
     */
    public final int processEvents(VSTEvents ev)
    {
      // Every block reads the time info with the flags set in GETTIMEINFOFLAGS; the validity bits
      // tested below come from that request.
      VSTTimeInfo time = getTimeInfo(GETTIMEINFOFLAGS);
      if(time==null) // nothing can be timed: the block is skipped
      {
          ATVSTECentral.logger().log2.println("+++Cannot retrieve a VSTTimeInfo on processEvents");
          return 1;
      }
      long now=calculateCurrentNow(time);
      long lastEventNow=now;

      // The beat the metronome reaches at this block's time, taken before any resync and used only
      // to measure the slip against the host's PPQ position.
      float cb= atvste.getCurrentEnsemble().metronome().getCurrentBeat(now);
      // In the test below, && binds tighter than ||, so it resyncs when neither the ensemble nor
      // the MidiDevice runs, or the slip is large while the host plays. Slip is relative: beat 9.5
      // against PPQ 8.0 gives 0.1875, over the 0.1 limit. At PPQ 0 any nonzero beat counts as
      // slipped; when both are 0 the ratio is NaN and that term is false.
      double ppq=time.getPPQPos();
      // First, we verify if everything is ok
      if(!atvste.isPlaying() && !isMidiDeviceStarted    // Neither the ensemble nor the MidiDevice is running
       || startTime==Long.MIN_VALUE               // Start() has not been called first
       || (time.getFlags()&2)!=playingMode // playing state is not the same
       || now < lastProcessNow              // Time is not going foward
       || (time.getFlags()&2)!=0  // we test the slip only if the host is playing
            && Math.abs((cb-ppq)/ppq)>0.1F
       )
      {
            ATVSTECentral.logger().log3.printf("+++processEvents but something is missing or has changed: performing a calculation: %f - %d=%d - %f=%f%n",
                    startTime,time.getFlags()&2,playingMode,atvste.getCurrentEnsemble().metronome().getCurrentBeat(now),time.getPPQPos());
            if(ATVSTECentral.logger().getLevel()>=3)
                ATVSTECentral.logger().log3.println(timeInfo2String(time));
            itWeldedexGUI gui=atvste.getGUI();

            if(atvste.isPlaying()) // The GUI is detached while restarting
                atvste.setGUI(null);
            
            // Order matters: Stop sends the closing events timed by the previous lastProcessNow,
            // Start resets the anchors and sends the startup events, and only then is the time
            // base recomputed from this block.
            Stop();
            Start();
            calculateStartNow(time);
            // After a resync the block is processed from the new anchor, not from the time
            // computed with the old one.
            now=startNow;
            lastEventNow=now;
            // The GUI is restored whether or not it was detached above.
            atvste.setGUI(gui);
      }
      // The tempo is pushed to the ensemble only when it changes, timestamped at this block's
      // start.
      double t=(time.getFlags() & 0x400) != 0 ? time.getTempo() : currentTempo; // without a valid tempo, the one in use
      if(t!=currentTempo)
      {
          atvste.setTempo((float) t, now);
          currentTempo=t;
      }

      // Second: We process message (we put them on the input stack)
       VSTEvent[] inEvents=ev.getEvents();
        for (int i = 0;i < inEvents.length;i++)
        {
            // Only MIDI events (type 1) are handled; others are logged and dropped.
            if(inEvents[i].getType()!=1)
            {
                ATVSTECentral.logger().log4.println("+++...Non-Midi event received: "+inEvents[i].toString());
            }
            else
            {
                VSTMidiEvent event=(VSTMidiEvent) ev.getEvents()[i];
                clMidiMsgFull message;
                try
                {
                    message = new clMidiMsgFull(event.getData());
                }
                catch(MidiDefinitionParseException ex)
                {
                    ATVSTECentral.logger().log2.println(GenericException.FormatMessage("+++...Could not translate into clMidiFullMsg", ex));
                    continue;
                }
                if(atvste.isPlaying()) // We add the message to the input stack if and only if the atvste is playing
                {
                    // The event time is the block start plus its frame offset: 441 frames at 44100
                    // Hz adds 10000 µs. lastEventNow ends as the time of the last queued event, or
                    // now when none was queued.
                    lastEventNow=now+deltaFrames2deltaNow(time,event.getDeltaFrames());
                    clMidiEvent evt=new clMidiEvent(message,lastEventNow);
                    inStack.add(evt);
                }
                if(isMidiDeviceStarted && receiver!=null) // We always copy it to the MidiDevice if it is running
                {
                    try
                    {
                        // The MidiDevice copy is stamped with the block start, not with the
                        // event's own offset.
                        receiver.send(message.export(),now);
                    }
                    catch(Exception ex)
                    {
                        ATVSTECentral.logger().log2.println(GenericException.FormatMessage("+++...Could not form ShortMessage", ex));
                        continue;
                    }
                }
            }
        }
        // The output stack is emptied every block, before ProcessMidi fills the events for this
        // one.
        outStack.purgeAll();
        // Must be set before sendMessages so the outgoing delta frames are relative to this block.
        lastProcessNow=now;

        //Third, we ask for the events to send to the host

        clMidiEvent[] outs = ProcessMidi(lastEventNow);
        // ProcessMidi runs up to the last input event's time, so events queued in this block are
        // included.
        sendMessages(outs,time.getSampleRate());
        
        return 1;
    }

    /**
     * Every event is sent as a 24-byte MIDI event; an empty array still sends an empty event list.
     */
    protected final void sendMessages(clMidiEvent[] outs,double samplerate)
    {
        VSTEvents outEvents=new VSTEvents();
        VSTEvent[] oev=new VSTEvent[outs.length];
        outEvents.setNumEvents(outs.length);
        int s=outs.length;
        for (int i=0;i < s;i++)
        {
            // Delta frames count from this block's start: lastProcessNow is set to now before
            // sendMessages is called, so an event 10000 µs later at 44100 Hz lands at 441+1 = 442.
            // With a sample rate of 0 (no time info), every event gets delta frame 1.
            VSTMidiEvent out=new VSTMidiEvent();
            out.setData(outs[i].message.getVSTByte());
            // Type 1 is the MIDI event type, the same one processEvents accepts on input.
            out.setByteSize(24);
            out.setType(1);
            out.setReserved1((byte)0);
            out.setReserved2((byte)0);
            // before any processed block, the events go at once
            int df=lastProcessNow==Long.MIN_VALUE ? 1 : (int) ( (outs[i].timestamp-lastProcessNow) *samplerate/1000000)+1;
            out.setDeltaFrames(df);
            oev[i]=out;
        }
        outEvents.setEvents(oev);
        sendVstEventsToHost(outEvents);
    }

    /**Processes the events up to <code>now</code>. The default implementation produces no event.
     * 
     * @return a clMidiEvent array of the events to send to the host
     */
    protected clMidiEvent[] ProcessMidi(long now)
    {
      return new clMidiEvent[0];
    }


    protected double currentTempo=0D;
    protected long startNow=Long.MIN_VALUE;
    protected boolean isMidiDeviceStarted=false;

    /**
     * Anchors the time base: while the host plays, startTime is the sample-clock time in
     * nanoseconds, otherwise System.nanoTime(); startNow is the host PPQ position on the
     * metronome's time axis.
     */
    protected final void calculateStartNow(VSTTimeInfo time)
    {
        // Keeps only the playing bit, so processEvents can compare it directly with (flags & 2) to
        // detect a change of transport state.
        playingMode=time.getFlags() & 2;
        startTime=(playingMode!=0?calculateSMPTime(time):System.nanoTime()); // the initial system time
        clMetronome metro=atvste.getCurrentEnsemble().metronome();
        currentTempo=(time.getFlags() & 0x400) != 0 ? time.getTempo() : metro.getTempo(); // without a valid tempo, the one in use
        // The metronome is reset to 0 and given the tempo before its beat length is read, so
        // startNow reflects the current tempo and not the previous one.
        metro.ReInitialize(0);
        metro.setTempo((float) currentTempo, 0);
        float beatlength=metro.getBeatLength();
        double currentbeat=time.getPPQPos();
        // Places the host's PPQ position on the metronome's time axis. With a beat length of
        // 500000 and PPQ 8.0, startNow is 4000000.
        startNow= Math.round(beatlength * currentbeat);
        if(ATVSTECentral.logger().getLevel()>=3)
            ATVSTECentral.logger().log3.printf("+++...CalculateStart: Setting playing mode to \"%s\". PPQ beat:%s, Metronome's beat: %s%n",
                playingMode!=0?"playing":"non-playing",
                barPos2StringC(time.getPPQPos()),
                barPos2StringC(atvste.getCurrentEnsemble().metronome().getCurrentBeat(startNow)));
    }

    /** If the host transport was playing at start time, the calculation is done by the change in the sample position.
     * Otherwise, the system clock is used.
     *
     * @return the current time (expressed in microseconds) measured from startNow.
     */
    protected final long calculateCurrentNow(VSTTimeInfo time)
    {
        // playingMode is the 0x2 transport bit, so it is 0 or 2 after calculateStartNow and -1
        // before it; only 2 uses the sample clock.
        if(playingMode==2)
        {
            // Nanoseconds since the anchor, converted to microseconds and added to startNow. With
            // startTime 0, samplePos 44100 at 44100 Hz and startNow 500000, this gives
            // 1000000+500000 = 1500000.
            return Math.round((calculateSMPTime(time)-startTime)/1000D)+startNow;
        }
        return Math.round((System.nanoTime()-startTime)/1000D)+startNow;
    }

    /** Converts a given delta frames to measured PPQ.
     * It calculates it with the tempo and the samplerate given by the VSTTimeInfo.
     *
     * @param time to extract the sampleRate and tempo informations
     * @param deltaFrames the number of frames to convert
     * @return the associate delta using PPQ units
     */
    protected final static double deltaFrames2deltaPPQ(VSTTimeInfo time, double deltaFrames) throws IllegalStateException
    {
        // The tempo is valid only when bit 0x400 is set; without it no conversion is attempted.
        if((time.getFlags() & 0x400) == 0)
            throw new IllegalStateException("No valid tempo in the time information. Cannot convert deltaFrames to deltaPPQ");

        // Example: 44100 frames at 44100 Hz and tempo 120 give 2.0 quarters.
        return deltaFrames*time.getTempo()/time.getSampleRate()/60d; // the tempo is given in quarters per minute
    }

    /** Converts a given delta frames to a delta time.
     * It calculates it with the samplerate given by the VSTTimeInfo.
     *
     * @param time to extract the sampleRate information
     * @param deltaFrames the number of frames to convert
     * @return a long meaning the time, in microseconds, associated to the number of given frames
     */
    protected final static long deltaFrames2deltaNow(VSTTimeInfo time, double deltaFrames)
    {
         // Example: 441 frames at 44100 Hz give 10000 µs.
         return Math.round(1000000*deltaFrames/time.getSampleRate());
    }

    /**
     * 
     * @param time the received VST time info
     * @return the time in nanoseconds derived from the sample position and the sample rate given by the host.
     */
    protected final static double calculateSMPTime(VSTTimeInfo time)
    {
        // Example: samplePos 22050 at 44100 Hz gives 500000000 ns.
        return (1000000000D*time.getSamplePos()/(time.getSampleRate()));
    }

    @Override
    public int getChunk(byte[][] data,boolean isPreset)
    {
        ATVSTECentral.logger().log3.println("+++Get chunk");
        // Export fills data[0]; its return value is passed back to the host unchanged.
        int chunk=atvste.getCurrentEnsemble().Export(data,isPreset);
        ATVSTECentral.logger().log4.println(new String(data[0]));
        return chunk;
    }

    @Override
    public final int setChunk(byte[] data,int byteSize,boolean isPreset)
    {
        ATVSTECentral.logger().log3.println("+++Set chunk");
        ATVSTECentral.logger().log4.println(new String(data));
        boolean wasPlaying=atvste.isPlaying();
        if(wasPlaying)
            atvste.Stop(Long.MIN_VALUE); // this will set the 'isPlaying' off and so it does not trigger an exception
        try
        {
            atvste.OpenEnsemble(data, byteSize,isPreset);
        }
        catch(Exception ex)
        {
            ATVSTECentral.logger().log1.println(GenericException.FormatMessage("Cannot load chunk :", ex));
        }
        if(wasPlaying)
        {
            try
            {
            // If the host gives no time info, calculateCurrentNow throws and the catch below
            // reports it.
            atvste.Start(calculateCurrentNow(getTimeInfo(GETTIMEINFOFLAGS)),false);
            }
            catch(Exception ex)
            {
                String msg=GenericException.FormatMessage("Cannot restart the atvste after a setChunk", ex);
                ATVSTECentral.logger().log2.println(msg);
                JOptionPane.showMessageDialog(atvste.getGUI().getContainingFrame(), msg
                        ,ATVSTECentral.ApplicationName(), JOptionPane.WARNING_MESSAGE);
            }
        }
        // Returns 0 whether or not the load succeeded.
        return 0;
    }

    @Override
    public String getParameterDisplay(int index)
    {
        ATVSTECentral.logger().log4.println("+++Parameter "+index +": get display");
        return Float.toString(atvste.vstmsgs().get(index)._getRawValue(Long.MIN_VALUE));
    }
    
    // Gets the raw value of the parameter
    @Override
    public float getParameter(int index)
    {
        // Read at Long.MIN_VALUE, the same way getParameterDisplay reads it.
        return atvste.vstmsgs().get(index)._getRawValue(Long.MIN_VALUE);
    }

    @Override
    public String getParameterLabel(int index)
    {
        ATVSTECentral.logger().log4.println("+++Parameter "+index +": get label");
        return atvste.vstmsgs().get(index).toString();
    }

    @Override
    public String getParameterName(int index)
    {
        return atvste.vstmsgs().get(index).getLabel();
    }

    @Override
    public int getNumParams()
    {
        ATVSTECentral.logger().log4.println("+++Parameters: get amount");
        return atvste.getVSTParametersCount();
    }

    /**
     * Carries one fixed value: both _giveValue methods return it whatever the time or value index.
     */
    public static class DummyVSTRuntimeMsg
            extends clVSTMsg
            implements itExternalRuntimeMessage
    {
        public DummyVSTRuntimeMsg(int index,
                float value)
        {
            super(null,index);
            _value=value;
        }
        
        public float _giveValue(long now)
        {
            return _value;
        }

        public float _giveValue(long now,int valueindex) throws IndexOutOfBoundsException
        {
            return _value;
        }
    }

    // Transmits the value to the matching VST message
    @Override
    public void setParameter(int index, float value)
    {
        ATVSTECentral.logger().log4.println("+++Parameter " +index +": set: "+value);
        itExternalRuntimeMessage message=new DummyVSTRuntimeMsg(index, value);
        // The parameter change is delivered at time 0 through the matching VST message.
        atvste.vstmsgs().get(index)._informHasBeenReceived(0, message);
    }


    @Override
    public boolean canParameterBeAutomated(int index)
    {
        ATVSTECentral.logger().log4.println("+++Parameters: Can be automated ? Answer is \"yes\"");
        return true;
    }

    @Override
    public VSTParameterProperties getParameterProperties(int index)
    {
        ATVSTECentral.logger().log4.println("+++Parameter "+index +": get properties");
        String l="VST "+(index+1);
        char[] reserved=new char[0];
        VSTParameterProperties prop=new VSTParameterProperties(0.1F
                ,0.01F
                ,0.05F
                ,l
                ,18
                ,0
                ,1
                ,1
                ,1
                ,l
                ,index
                ,0
                ,0
                ,0
                ,"Weldedex automation"
                ,reserved
                );
        return prop;
    }
    
    @Override
    public boolean string2Parameter(int index,
    String value)
    {
        boolean ret=false;
        try
        {
          // A null value changes nothing yet returns true; an unparsable one returns false.
          if(value!=null)
              setParameter(index, Float.parseFloat(value));
          ret=true;
        }
        catch(Exception e)
        {}
        return ret;
    }
    
    @Override
    public int getNumPrograms()
    {
        ATVSTECentral.logger().log4.println("+++Programs: get num");
        // No programs are exposed; the state is saved and restored as chunks, as set in the
        // constructor.
        return 0;
    }

    @Override
    public int getProgram()
    {
        return 0;
    }

    @Override
    public String getProgramNameIndexed(int category
        ,int index)
    {
        ATVSTECentral.logger().log4.println("+++Programs: get name indexed");
        return null;
    }

    public String getProgramName()
    {
        return null;
    }

    public void setProgramName(String name)
    {
        ATVSTECentral.logger().log4.println("+++Programs: set name: "+name+". We do nothing");
        return;
    }

    
    @Override
    public void setProgram(int i)
    {
        ATVSTECentral.logger().log4.println("+++Programs: set num: "+i+". We do nothing");
    }


    /**
     * Transform a VST Midi event to a human readable string.
     * @param msg the VST Midi event
     * @return the type, delta frames, message and details of the event
     */
    public static final String midiEvent2String(VSTMidiEvent msg)
    {
        StringBuffer sb=new StringBuffer().append(msg.getType()).
                append("(").append(msg.getDeltaFrames()).append(") : ");
        try
        {
            sb.append(new clMidiMsg(msg.getData()).toString());
        }
        catch(MidiDefinitionParseException ex)
        {
            sb.append(ex.getMessage());
        }
        sb.append(lineSeparator).append("\t").
        append(msg.getByteSize() ).append("-" ).
        append(msg.getNoteLength()).append("-" ).
        append(msg.getNoteOffset()).append("-" ).
        append(msg.getNoteOffVelocity()).append("-" ).
        append(msg.getDetune()).append("-" ).
        append(msg.getFlags());
        return sb.toString();
    }

    protected final static String lineSeparator=System.lineSeparator();

    protected static Object[] barPos2String_(double barpos)
    {
        // Assumes four beats per bar. Example: 9.5 gives bar 2, beat 1, rest 500, shown as 3.2.500
        // since bar and beat are 1-based.
        int bar= (int) (barpos/4.0);
        int beat=(int)(barpos%4.0);
        double rest=( barpos-4*bar-beat)*1000;
        // Floating-point error can leave a rest of 1000 or more; it is carried into the beat, and
        // from beat 4 into the next bar.
        if(rest>=1000)
        {
            rest-=1000;
            if(beat<3)
                beat++;
            else
            {
                beat=0;
                bar++;
            }
        }
      Object[] testArgs = {
          new Integer(bar+1),
          new Integer(beat+1),
          rest,
          barpos
          };
      return testArgs;
    }
        /**
     * Transform a VST Bar Position to a human readable string.
     * These informations are stored in the host information field called barStartPos
     * @param barpos the PPQ position
     * @return the PPQ position followed by the bar, beat and rest
     */
    protected static MessageFormat barposFormatC=new MessageFormat("{3,number} ({0,number,integer}.{1,number,integer}.{2,number})");
    public final static String barPos2StringC(double barpos)
    {
        return barposFormatC.format(barPos2String_(barpos));
    }
            /**
     * Transform a VST Bar Position to a human readable string.
     * These informations are stored in the host information field called barStartPos
     * @param barpos the PPQ position
     * @return the bar, beat and rest of the position
     */
    static MessageFormat barposFormatS=new MessageFormat("{0,number,integer}.{1,number,integer}.{2,number}");
    public static String barPos2StringS(double barpos)
    {
        return barposFormatS.format(barPos2String_(barpos));
    }

    /**
     * Transform a VST time info to a human readable string.
     * The resulting string is based on the flags that are defined as a valid information.
     * It is a field, where we give:
     * <ul>
     * <li>The sample position (double)</li>
     * <li>The nanoseconds measured physically by the hardware (long)</li>
     * <li>The PPQ position (double)</li>
     * <li>The PPQ position of the first bar (double)</li>
     * <li>The Tempo (double) as BPM: beats per minute</li>
     * <li>A flag specifying if the playing transport changed (so if you jump in another window, this should be true)</li>
     * <li>A flag specifying if the transport of the host is considered running or not</li>
     * </ul>
     * @param time the VSTTimeInfo
     * @return a string with all the useful information.
     */
    public final static String timeInfo2String(VSTTimeInfo time)
    {
      int flags=time.getFlags();
      StringBuffer sLevel=new StringBuffer("+++...Time info is")
      .append(lineSeparator);
      sLevel.append("\tSamplePos: ").append(time.getSamplePos())
      .append(lineSeparator);
      sLevel.append("\tNanoSeconds: ").append(time.getNanoSeconds())
      .append(lineSeparator);
      // Each "Non valide" line follows the field whose validity bit is missing: 0x100 nanoseconds,
      // 0x200 PPQ position, 0x800 bar start, 0x400 tempo.
      if((flags&0x100)==0)
        sLevel.append("\t\tflags: ").append("Non valide")
        .append(lineSeparator);
      sLevel.append("\tPPQPos: ").append(barPos2StringC(time.getPPQPos()))
      .append(lineSeparator);
      if((flags&0x200)==0)
        sLevel.append("\t\tflags: ").append("Non valide")
        .append(lineSeparator);
      sLevel.append("\tBarStartPos: ").append(barPos2StringC(time.getBarStartPos()))
      .append(lineSeparator);
      if((flags&0x800)==0)
        sLevel.append("\t\tflags: ").append("Non valide")
        .append(lineSeparator);
      sLevel.append("\tTempo: ").append(time.getTempo())
      .append(lineSeparator);
      if((flags&0x400)==0)
        sLevel.append("\t\tflags: ").append("Non valide")
        .append(lineSeparator);
      sLevel.append("\tflags: ").append((flags& 1)!=0?"Transport Changed":"Transport not Changed")
        .append(lineSeparator);
      sLevel.append("\tflags: ").append((flags& 2)!=0?"Transport Playing":"Transport not Playing")
        .append(lineSeparator);
      return sLevel.toString();
    }

    public static String processLevel2String(int level)
    {
        StringBuffer sLevel=new StringBuffer("+++...Host processing level is ");
        switch(level)
        {
        case 1:
            sLevel.append("1: LevelUser: currently in user thread (GUI)");
        break;
        case 2:
            sLevel.append("2: LevelRealtime: currently in audio thread (where process is called)");
        break;
        case 3:
            sLevel.append("3: LevelPrefetch: currently in 'sequencer' thread (MIDI, timer etc)");
        break;
        case 4:
            sLevel.append("4: LevelOffline: currently offline processing and thus in user thread");
        break;
        default: sLevel.append("invalid or unknown");
        }
      return sLevel.toString();
    }

    /**
     * A MidiDevice view of this adapter: opening it turns on the copy of host MIDI to the receiver
     * in processEvents.
     */
    protected class MidiDeviceVST
        implements MidiDevice
    {
        private MidiDeviceVSTInfo info=null;
        public class MidiDeviceVSTInfo
            extends Info
        {
            public static final String DefaultName="VST MidiDevice gateway";
            MidiDeviceVSTInfo()
            {
                super(DefaultName,"","","");
            }
        }
        public MidiDevice.Info getDeviceInfo()
        {
            return info !=null ? info:new MidiDeviceVSTInfo();
        }

        public void open() throws MidiUnavailableException
        {
            // A receiver must be set with setReceiver before opening, since the copies are sent to
            // it.
            if(DefaultVSTAdapter.this.receiver==null)
                throw new MidiUnavailableException("No receiver has been set for this MidiDevice");
            DefaultVSTAdapter.this.isMidiDeviceStarted=true;
        }

        public void close()
        {
            DefaultVSTAdapter.this.isMidiDeviceStarted=false;
        }

        public boolean isOpen()
        {
            return DefaultVSTAdapter.this.isMidiDeviceStarted;
        }
        
        public long getMicrosecondPosition()
        {
            return -1l;
        }
        
        public int getMaxReceivers()
        {
            return -1;
        }

        public int getMaxTransmitters()
        {
            // The only transmitter is the adapter itself.
            return 1;
        }

        public Receiver getReceiver() throws MidiUnavailableException
        {
            throw new MidiUnavailableException();
        }

        public List<Receiver> getReceivers()
        {
            return null;
        }

        public Transmitter getTransmitter() throws MidiUnavailableException
        {
             // The enclosing adapter is returned, so setReceiver on it sets the receiver used by
             // processEvents.
             return DefaultVSTAdapter.this;
        }

        public List<Transmitter> getTransmitters()
        {
            List<Transmitter> l=new ArrayList<Transmitter>();
            l.add(DefaultVSTAdapter.this);
            return l;
        }
    }
    
    public Receiver getReceiver()
    {
        return this.receiver;
    }
    protected MidiDevice midiDevice=null;
    @Override
    public MidiDevice getValidMidiDeviceIn()
    {
       // Created once and reused on later calls.
       if(this.midiDevice==null)
             this.midiDevice=new MidiDeviceVST();
        return midiDevice;
    }
    public void setReceiver(Receiver receiver)
    {
        this.receiver=receiver;
    }
}
