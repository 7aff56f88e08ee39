/*
 * Turns each trigger into a playing Note and turns those notes into MIDI events. _Trigger reads
 * the note, velocity, length and channel parameters against the trigger, clamps them to MIDI
 * ranges and adds a Note to the shared notes set; unless Poly is on, it first shortens the notes
 * already playing. _Complete walks the notes at most once per timestamp: each emits a NOTE_ON
 * first, then pitch bends while held, then a NOTE_OFF once its length has passed, after which it
 * removes itself. _canTrigger and _canRelease filter that same completion for NOTE_ON and
 * NOTE_OFF, _Stop cuts every pending note at once, and clParam_pianoLength forwards release
 * messages to the notes.
 */
package Weldedex.Applications.Weldedex.Common.Compute;

import Weldedex.Common.Compute.GenericException;
import Weldedex.Common.Compute.GenericRuntimeException;
import Weldedex.Common.Compute.MidiDefinitionParseException;
import Weldedex.Common.Compute.NeverTriggeredTriggerException;
import Weldedex.Common.Compute.RegisteringException;
import Weldedex.Common.Compute.clMidiEvent;
import Weldedex.Common.Compute.clMidiMsg;
import Weldedex.Common.Compute.clMidiMsgFull;
import Weldedex.Common.Compute.clMidiMsgReceivable;
import Weldedex.Common.Compute.clModuleAbstract;
import Weldedex.Common.Compute.clModuleAbstractTriggerable;
import Weldedex.Common.Compute.clModules;
import Weldedex.Common.Compute.clParamAbstract;
import Weldedex.Common.Compute.clParamAutoFT;
import Weldedex.Common.Compute.clParamBool;
import Weldedex.Common.Compute.clParamNotAutoFT;
import Weldedex.Common.Compute.clParamTimerFT;
import Weldedex.Common.Compute.clSpecialReleaser;
import Weldedex.Common.Compute.clSpecialReleaser_Same;
import Weldedex.Common.Compute.clSpecialReleaser_SameNoteOFF;
import Weldedex.Common.Compute.enTimableState;
import Weldedex.Common.Compute.itAutomatable;
import Weldedex.Common.Compute.itComparable;
import Weldedex.Common.Compute.itExternalRuntimeMessage;
import Weldedex.Common.Compute.itMessage;
import Weldedex.Common.Compute.itMidiOutMsg;
import Weldedex.Common.Compute.itMidiProducer;
import Weldedex.Common.Compute.itOutMsg;
import Weldedex.Common.Compute.itOutable;
import Weldedex.Common.Compute.itReleasable;
import Weldedex.Common.Compute.itReleaseMsg;
import Weldedex.Common.Compute.itRuntimeMsg;
import Weldedex.Common.Compute.itTriggerMsg;
import Weldedex.Common.Compute.itTriggerable;
import Weldedex.Common.Compute.itValuableFromTrigger;
import Weldedex.Common.Compute.itValueGiver;
import Weldedex.Common.Misc.ATVSTECentral;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.sound.midi.ShortMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A sequencer module that plays MIDI notes when it is triggered.
 * <p>{@link itMidiProducer} {@link itTriggerMsg} {@link itReleaseMsg} {@link itMidiOutMsg} {@link itOutable}
 */
public class clModulePiano
    extends clModuleAbstractTriggerable 
    implements itMidiOutMsg, itMidiProducer, itOutable, itTriggerMsg, itReleaseMsg
{

    /**
     * Gives each note its length and decides how releases reach the notes (all at once, or per
     * note through a specific releaser).
     */
    private clParam_pianoLength parTime;
    private clParamAbstract parNote;
    private clParamAbstract parVolume;
    private clParamAbstract parChannel;
    private clParamBool parPoly;
    private clParamBool parPitchRectify;
    /**
     * Copied from parPitchRectify on each ReInitialize; read by Note._Complete and by
     * _isCompatibleOut.
     */
    protected boolean withPitchRectify = false;
    /**
     * Shared by every Note of this module, so a pitch bend is sent only when the computed delta
     * differs from the last one computed by any note. It holds the unclamped delta.
     */
    private float previousDeltaPitch = 0;
    //Notes currently being played, in insertion order.
    protected LinkedHashSet<Note> notes = new LinkedHashSet<Note>(10);
    /**
     * Result of the last completion; later _Complete calls at the same timestamp return clones of
     * it.
     */
    private ArrayList<clMidiEvent> events = new ArrayList<clMidiEvent>(2);
    /**
     * Set on each accepted trigger; the value givers evaluate the parameters against it.
     */
    private itRuntimeMsg lastTrigger; // the givers' values may come from it
    /**
     * Completion runs only when now is greater than this. ReInitialize sets it to Long.MIN_VALUE
     * so the next completion always runs.
     */
    protected long lastCompletedTime = 0;
    private Map<Integer, itValueGiver> givers = new HashMap<Integer, itValueGiver>();
    /**
     * Snapshot of the givers map, built once in initGivers and returned as is by
     * getTriggerValueGivers.
     */
    private itValueGiver[] arrGivers;
    
    public clModulePiano(clModules parent, long originalTriggerID)
        throws MidiDefinitionParseException, RegisteringException
    {

        super(parent, originalTriggerID);
        // Passes because this module is its own produced message; the override below throws for
        // any other object.
        setProducedMsg(this);
        initGivers();
    }

    public clParamAbstract[] Params()
    {
        return new clParamAbstract[]{parNote, parTime, parVolume, parChannel, parPoly, parPitchRectify};
    }

    protected void InitParams() throws NullPointerException
    {
        parTime =  new clParam_pianoLength(this,"PianoTime",1000000, 1);
        parNote = new clParamAutoFT(this,"PianoNote",60, 1,0,127,1);
        parVolume = new clParamAutoFT(this, "PianoVolume",100, 1,0,127,1);
        parChannel = new clParamNotAutoFT(this, "PianoChannel",0,0,15,0);
        parPoly = new clParamBool(this,"Poly",false);
        parPitchRectify = new clParamBool(this,"PitchRectify",false);
    }

    // Keys: 2 = note, 1 = volume, 3 = channel
    protected void initGivers() {
        // Each giver throws NeverTriggeredTriggerException until the first trigger is accepted,
        // then evaluates its parameter against lastTrigger.
        givers.put(itValueGiver.TYPE_NOTE,  new clAbstractModuleValueGiver(this, itValueGiver.TYPE_NOTE) {

            public float _getValue(long now) {
                if (lastTriggeredTimestamp == Long.MIN_VALUE) {

                    throw new NeverTriggeredTriggerException();
                }
                return parNote._getValue(now, lastTrigger);
            }
        });
        givers.put(itValueGiver.TYPE_VELOCITY, new clAbstractModuleValueGiver(this, itValueGiver.TYPE_VELOCITY) {

            public float _getValue(long now) {
                if (lastTriggeredTimestamp == Long.MIN_VALUE) {

                    throw new NeverTriggeredTriggerException();
                }
                return parVolume._getValue(now, lastTrigger);
            }
        });
        givers.put(itValueGiver.TYPE_CHANNEL, new clAbstractModuleValueGiver(this, itValueGiver.TYPE_CHANNEL) {

            public float _getValue(long now) {
                if (lastTriggeredTimestamp == Long.MIN_VALUE) {

                    throw new NeverTriggeredTriggerException();
                }
                return parChannel._getValue(now, lastTrigger);
            }
        });
        // The array follows HashMap iteration order, not the insertion order of the puts.
        arrGivers = new itValueGiver[givers.size()];
        arrGivers = givers.values().toArray(arrGivers);
    }

    public itValueGiver[] getTriggerValueGivers() {
        return arrGivers;
    }

    public itValueGiver getTriggerValueGiver(int type) {
        // Returns null for a type that has no giver.
        return givers.get(type);
    }



    @Override
    public int Type() { return clModuleConstructor.MODULEPIANO; }

    public int SuperType() { return clModuleConstructor.MODULEPIANOFAMILY; }

    @Override
    protected float _computeValue(final long now)
        throws NeverTriggeredTriggerException
    {

        // The parent's computation runs on every call, even when the cached value is returned
        // below.
        super._computeValue(now);
        // if this module has already been computed
        //No need to compute it again.
        //This module should be computed only once per loop.
        if(now <= lastComputedTime) return value;

        // The note parameter is evaluated here without a trigger message.
        value = parNote._getValue(now);
        lastComputedTime = now;
        return value;
    }

    /**
     * States whether this module can be computed and used. In this case,
     * the trigger must obviously be triggered.
     * @param now
     * @return
     */
    @Override
    public boolean _isAvailable( final long now )
    {

        return super._isAvailable(now) && lastTriggeredTimestamp != Long.MIN_VALUE;
    }

    public void _Trigger(final itRuntimeMsg trigger, final long now) {

        // Unavailable modules ignore triggers; so do triggers the parent does not accept, and then
        // lastTrigger keeps its previous value.
        if(!available) return;
        boolean we_dit_it = super._Trigger_and_sayIsOk(trigger, now);
        if(!we_dit_it) return;
        lastTrigger = trigger;

        //(Notes stop immediately when retriggered).
        //This happens only when parPoly has its property in false (off)
        if( parPoly.getInitialBoolValue() == false )
            for(Note oldNote : notes) oldNote._Release(null, now);
        // Floors, then clamps to 0..127: 130.7 gives 127, -3.2 floors to -4 and becomes 0.
        int note = (int)Math.floor(parNote._getValue(now, trigger));
        
        if(note > 127) {
            note = 127;
        }
        else if(note < 0) {
            note = 0;
        }
        // The int cast truncates before storing as float, so 99.9 becomes 99.0.
        float velocity = (int)parVolume._getValue(now, trigger);
        if(velocity > 127) {
            velocity = 127;
        }
        else if(velocity < 0) {
            velocity = 0;
        }
        long length =     (long)parTime._getValue(now, trigger);
        // A length of zero still plays the note: the NOTE_ON comes at the first completion and the
        // NOTE_OFF at the next completion with a later timestamp.
        if(length < 0) {
            length = 0;
        }
        // The inner int cast truncates toward zero, so -0.5 gives 0 before clamping and the floor
        // changes nothing.
        int channel = (int)Math.floor((int)parChannel._getValue(now, trigger));
        if(channel > 15) {
            channel = 15;
        }
        else if(channel < 0) {
            channel = 0;
        }
        ATVSTECentral.logger().log3.printf("Trigger => New note: %d, vel: %f, lon: %d, ch:%d%n", note, velocity, length, channel);
        itReleaseMsg specificReleaser = null;
        // With a specific releaser, each note gets its own releaser and registers itself with the
        // ensemble for it.
        if(parTime.hasSpecificReleaser){
            specificReleaser =((clSpecialReleaser) parTime.getReleaseMessage())._getSpecificWaitedForReleaser();
        }
        // Note does not override equals or hashCode, so every new Note is a distinct element, even
        // with identical values.
        notes.add(new Note(now,specificReleaser, note,velocity, length, channel, trigger));
    }

    @Override
    public void ReInitialize( final long now )
    {

        // Resetting lastCompletedTime lets the next _Complete recompute even for an earlier
        // timestamp.
        super.ReInitialize(now);
        lastCompletedTime = Long.MIN_VALUE;
        withPitchRectify = parPitchRectify.getInitialBoolValue();
        events.clear();
        // Drops every note without sending a NOTE_OFF. It iterates a copy because
        // RemoveFinishedNote removes from notes, and changing the set during iteration would throw
        // ConcurrentModificationException.
        for(Note note : notes.toArray(new Note[notes.size()])) {
            note.RemoveFinishedNote();
        }
    }

    public Collection<clMidiEvent> _Complete(final long now)
    {

        if(!available) return Collections.<clMidiEvent>emptyList();
        // The cache matters because _canTrigger and _canRelease both call this at the same now. A
        // second pass would find the notes already advanced and lose the NOTE_ON events.
        if(now > lastCompletedTime)
        {
            events = new ArrayList<clMidiEvent>(2);
            //Each note gives its note on, note off and pitch bend events.
            Note[] arrNotes = notes.toArray(new Note[notes.size()]);
            for(Note note : arrNotes) {
                events.addAll(note._Complete(now));
            }
            // Checked after completing, so the length parameter is marked finished in the same
            // pass in which the last note goes off.
            if(notes.size() == 0) {
                parTime._indicateLastNoteGoneOff();
            }
            lastCompletedTime = now;
        }
        // Each caller gets its own copy, so changes to the returned list do not reach the cache.
        return (List<clMidiEvent>) events.clone();
    }

    public Collection<clMidiEvent> _Stop( final long now )
    {

        // Sends a NOTE_OFF for every pending note, including notes whose NOTE_ON has not been
        // emitted yet, and removes them.
        events = new ArrayList<clMidiEvent>(2);
        ATVSTECentral.logger().log4.println("clModulePiano: Stop: Got "+notes.size()+" pending notes");
        for(Note note : notes.toArray(new Note[notes.size()])) {
            try {
                events.add(new clMidiEvent(note.makeNoteOff(), now));
                note.RemoveFinishedNote();
            } catch (MidiDefinitionParseException ex) {
                // A failing note is only logged. It stays in notes because its removal is skipped,
                // and the loop goes on with the others.
                ATVSTECentral.logger().log3.println(GenericException.FormatMessage("Cannot stop a pending anote", ex));
            }
        }
        return events;
    }

    
    public boolean _isCompatibleOut(final clMidiMsgFull m)
    {
        boolean r = true;
        // Compatible only on the channel's initial value, with NOTE_ON, NOTE_OFF, or PITCH_BEND
        // when pitch rectify is on. Example: a pitch bend on that channel with rectify off gives
        // false.
        if(((m.status() != ShortMessage.NOTE_ON
                && m.status() != ShortMessage.NOTE_OFF
                ) && (m.status() != ShortMessage.PITCH_BEND || !withPitchRectify))
                || m.channel() != parChannel.getInitialValue()) {
            r = false;
        }
        else r = true;
        ATVSTECentral.logger().log4.println("   Comparing "+m.toString()+ " with  " +toString()+", Result: "+ (r?"":"not ")+"compatible");
        return r;
    }

    public void setProducer(final itOutable module) throws RegisteringException
    {

        // Only this module itself is accepted as producer; any other module throws.
        if(!equals(module))
        {
            throw new RegisteringException(
                "Cannot set the module of this message. It is its own module.");
        }
    }

    public itOutable getProducer() { return this; }

    @Override
    public void setProducedMsg(itOutMsg msg) throws RegisteringException
    {
        if(!equals(msg)) {
            throw new RegisteringException("Cannot set the output of this module. It is its own output message.");
        }
        super.setProducedMsg(msg); 
    }

    public float _giveValue(final long now)
    {

        // Values come out only as MIDI events, so both value getters always throw.
        throw new IllegalArgumentException(
            "clModulePiano does not provide any runtime value");
    }

    public float _giveValue(final long now, final int valueindex)
        throws IndexOutOfBoundsException
    {

        throw new IndexOutOfBoundsException(
            "clModulePiano does not provide any runtime value");
    }


    public itRuntimeMsg[] _canTrigger(long now, itExternalRuntimeMessage msg) {
        // Only the spontaneous check (msg null) is answered. The result is null when unavailable,
        // when an external message is passed or when no NOTE_ON was produced.
        if(!available) return null;
        if(msg != null) return null;

        Collection<clMidiEvent> trevents = _Complete(now);

        List<itRuntimeMsg> triggers = new ArrayList<itRuntimeMsg>();
        for(clMidiEvent ev : trevents)
        {
                if(ev.message.status() == ShortMessage.NOTE_ON )
                {
                    triggers.add(ev.message);
                }
        }
        if(triggers.size() > 0) {
            itRuntimeMsg[] arrtrig = new itRuntimeMsg[triggers.size()];
            return triggers.toArray(arrtrig);
        }
        return null;
    }

    public itTriggerMsg getRealTriggerMsg() {
        return this;
    }

    public itRuntimeMsg[] _canRelease(long now, itExternalRuntimeMessage msg)
    {
        if(!available) return null;
        if(msg != null) return null;

        // Shares the cached completion with _canTrigger at the same timestamp and keeps only the
        // NOTE_OFF messages.
        Collection<clMidiEvent> relevents = _Complete(now);

        List<itRuntimeMsg> releasers = new ArrayList<itRuntimeMsg>();
        for(clMidiEvent ev : relevents)
        {
                if(ev.message.status() == ShortMessage.NOTE_OFF )
                {
                    releasers.add(ev.message);
                }
        }
        if(releasers.size() > 0) {
            itRuntimeMsg[] arrtrig = new itRuntimeMsg[releasers.size()];
            return releasers.toArray(arrtrig);
        }
        return null;
    }

    /**
     * Checks its compatibility. Only a null trigger is refused.
     * @param trigger
     * @throws Exception 
     */
    public void willWorkWhenTriggeredBy(itTriggerMsg trigger) throws Exception {
        if(trigger == null) throw new RegisteringException("Trigger cannot be null");
    }

    public void propertyChange(PropertyChangeEvent e) {
        // Only "trigger" changes are checked; a rejected trigger escapes as an unchecked
        // GenericRuntimeException.
        if("trigger".equals(e.getPropertyName())) {
            try {
                itTriggerMsg newMessage = (itTriggerMsg)e.getNewValue();
                willWorkWhenTriggeredBy(newMessage);
            }
            catch(Exception ex) {
                throw new GenericRuntimeException("You cannot use this new trigger definition", ex);
            }
        }
    }

    public boolean checkCanGetOppositeMessage() {
        return true;
    }

    public itMessage getOppositeMessage() throws MidiDefinitionParseException {
        int noteValue;
        // If note or channel can vary at runtime (from a trigger value giver or an automation
        // message), the opposite NOTE_OFF matches any value; otherwise it uses the parameter's
        // initial value.
        if(parNote instanceof itValuableFromTrigger && ((itValuableFromTrigger)parNote).getTriggerValueGiver() != null) {
            noteValue = clMidiMsg.PARAM_ANY;
        }
        else if(parNote instanceof itAutomatable && ((itAutomatable)parNote).getAutomationMessage() != null) {
            noteValue = clMidiMsg.PARAM_ANY;
        }
        else {
            noteValue = (int)parNote.getInitialValue();
        }
        int channelValue;
        if(parChannel instanceof itValuableFromTrigger && ((itValuableFromTrigger)parChannel).getTriggerValueGiver() != null) {
            channelValue = clMidiMsg.PARAM_ANY;
        }
        else if(parChannel instanceof itAutomatable && ((itAutomatable)parChannel).getAutomationMessage() != null) {
            channelValue = clMidiMsg.PARAM_ANY;
        }
        else {
            channelValue = (int)parChannel.getInitialValue();
        }
	// Velocity 0 is passed for this NOTE_OFF pattern.
	return new clMidiMsgReceivable(ShortMessage.NOTE_OFF, 0, noteValue, channelValue);
    }
   /**
     * Represents a note that is being played by this module.
     * It is also accessed by the parameter parTime.
     */
    protected class Note implements itReleasable
    {

        private final long startTime;
        private final itReleaseMsg expectedReleaser;
        /**
         * State pair: (true,false) waits for its NOTE_ON, (false,true) is playing and
         * (false,false) is finished; the constructor starts at the first.
         */
        private boolean NextIsNoteON;
        private boolean NextIsNoteOFF;


        private final int note;
        private float velocity;
        private final int channel;
        /**
         * Not final: _Release sets it to 0 so the note ends at the next completion.
         */
        private long length;
        private final itRuntimeMsg trigger; // the note's pitch may come from it

        public Note(
                final long startTime, final itReleaseMsg expectedReleaser, final int note,
                final float velocity,final long length, final int channel, final itRuntimeMsg trigger)
        {
            this.trigger = trigger;
            this.startTime = startTime;
            this.expectedReleaser = expectedReleaser;
            this.note = note;
            this.velocity = velocity;
            this.length = length;
            this.channel = channel;
            NextIsNoteON = true;
            NextIsNoteOFF = false;
            // Registration happens only with a specific releaser. A RegisteringException is logged
            // and a NullPointerException is ignored; in both cases the note is still created.
            if(expectedReleaser != null)try {
                parent.ensemble.releasers.register(this, expectedReleaser);
            } catch (RegisteringException ex) {
                ATVSTECentral.logger().log3.println(
                    GenericException.FormatMessage(
                    "Cannot register new note as releasable because ", ex));
            } catch(NullPointerException ex) {}
        }

        public Collection<clMidiEvent> _Complete(final long now)
        {
            List<clMidiEvent> events = new ArrayList<clMidiEvent>(2);

            if(NextIsNoteON && NextIsNoteOFF)
                return events;

            try
            {
                if(NextIsNoteON)
                {
                    // The pitch bend goes out before the NOTE_ON so the note starts already bent.
                    if(withPitchRectify) {
                        clMidiMsgFull[] m = makePitchBend(now);
                        if(m!= null)events.add(new clMidiEvent(m[0], now));
                    }
                    events.add(new clMidiEvent(new clMidiMsgFull(ShortMessage.NOTE_ON, (int)this.velocity, this.note, this.channel), now));
                    NextIsNoteON = false;
                    NextIsNoteOFF = true;
                }
                else if(NextIsNoteOFF)
                {
                    //If the length has been set to Long.MAX_VALUE,
                    //It means it should never be automatically liberated
                    if(this.length < Long.MAX_VALUE && now >= this.startTime + this.length ) {
                        events.add(new clMidiEvent(makeNoteOff(), now));
                        RemoveFinishedNote();
                    }
                    else if(withPitchRectify) {
                        clMidiMsgFull[] m = makePitchBend(now);
                        if(m!= null)events.add(new clMidiEvent(m[0], now));
                    }
                }
            }
            catch(Exception ex) {
                // Any failure is logged and the events collected so far are still returned.
                ATVSTECentral.logger().log1.println(ex.getMessage());
            }
            return events;
        }

        public clMidiMsgFull makeNoteOff()
            throws MidiDefinitionParseException
        {

            // Velocity is marked unused for this NOTE_OFF.
            return new clMidiMsgFull(
                ShortMessage.NOTE_OFF, clMidiMsg.PARAM_UNUSED, this.note, this.channel);
        }

        /**
         * 
         * @param now
         * @return an array holding one pitch bend message, or null if the pitch
         * has not changed since the last pitch bend.
         * @throws RegisteringException
         * @throws MidiDefinitionParseException 
         */
        public final clMidiMsgFull[] makePitchBend(final long now)
                throws RegisteringException, MidiDefinitionParseException
        {
            // Scales the semitone distance between the current note value and the played note by
            // the ensemble's pitch bend ratio. Example: value 62, note 60, ratio 2 gives 127*2/2 =
            // 127.
            float currentDeltaPitch = 127 * ( parNote._getValue(now, trigger) - this.note) /
                                                    ((clEnsemble) parent.ensemble).getPitchBendRatio();
            if(previousDeltaPitch != currentDeltaPitch) {
                previousDeltaPitch = currentDeltaPitch;
                // Clamping happens after storing, so a delta of 200 is stored as 200 but sent as
                // 127.
                currentDeltaPitch = (currentDeltaPitch > 127)?127:((currentDeltaPitch < -127)?-127:currentDeltaPitch);
                
                try {
                    clMidiMsgFull[] pitchBends = new clMidiMsgFull[1];
                    pitchBends[0] = new clMidiMsgFull(
                            ShortMessage.PITCH_BEND, currentDeltaPitch, clMidiMsg.PARAM_UNUSED, this.channel);
                    return pitchBends;
                }
                catch (MidiDefinitionParseException ex)
                {
                    throw new MidiDefinitionParseException(
                        "The message's fusion cannot be achieved", ex);
                }
            }
            return null;
        }

        /**
         * Will erase this note from the MIDI sequencer.
         */
        public void RemoveFinishedNote()
        {
            // Clearing the flag first means a note still held by the caller produces no further
            // events.
            this.NextIsNoteOFF = false;
            parent.ensemble.releasers.unregister(
                    this, expectedReleaser);
            notes.remove(this);
        }

        public void setReleaseMessage( itReleaseMsg message )
            throws Exception
        {

            // The releaser is fixed at construction because the registration with the ensemble is
            // made there.
            throw new GenericException("Cannot set the releaser of this Note. It is set at construction.");
        }

        public itReleaseMsg getReleaseMessage() { return this.expectedReleaser; }

        public boolean _isWaitingForThis(itRuntimeMsg releaser, long now) {

            // A note without a specific releaser never waits for a release message.
            if(expectedReleaser == null) return false;
            return expectedReleaser._isCompatible(releaser);
        }

        /**
         * Shortens the note so that it ends at the next completion, unless it
         * started at this very time.
         */
        public void _Release(itRuntimeMsg releaser, long now) {
            // A release at the note's own start time is ignored, so a retrigger does not cut the
            // note it has just created.
            if(!available) return ;
            if(now != startTime)length = 0;
        }

        public void ReInitialize(long now) {
            
        }

        public itTriggerable getTriggerable() {
            return clModulePiano.this;
        }

        /**
         * Notes order by channel, then note, then velocity, then length; other types order by
         * class name; null sorts first. Example: channel 0 note 64 against channel 1 note 60 gives
         * -1. Start time and trigger are ignored.
         */
        public int compareTo(itComparable o) {
            int val = 0;
            if (o == null) {
                val = 1;
            } else if (!(o instanceof clModulePiano.Note)) {
                val = this.getClass().getName().compareTo(o.getClass().getName());
            } else if(channel != ((clModulePiano.Note)o).channel) {
                val = (channel < ((clModulePiano.Note)o).channel)?-1:1;
            } else if(note != ((clModulePiano.Note)o).note) {
                val = (note < ((clModulePiano.Note)o).note)?-1:1;
            }
            else if(velocity != ((clModulePiano.Note)o).velocity) {
                val = (velocity < ((clModulePiano.Note)o).velocity)?-1:1;
            }
            else if(length != ((clModulePiano.Note)o).length) {
                val = (length < ((clModulePiano.Note)o).length)?-1:1;
            }
            else val = 0;
            return val;
        }

        public Node DescribeAsXML(Document doc) {
            return null;
        }
    }

    /**
     * Timer parameter for note length that also hands releases on to the playing notes.
     */
    class clParam_pianoLength extends clParamTimerFT
    {
        boolean hasSpecificReleaser = false;
        public clParam_pianoLength(
                final clModuleAbstract parent, final String name, 
                final float initialValue, final float init_sensitivity)
        {

            super(parent, name, initialValue, init_sensitivity);
        }

        public void _Release( itRuntimeMsg releaser, long now )
        {
            // Without a specific releaser, a release at a time other than this parameter's start
            // time shortens every playing note. With one, notes are released through their own
            // registrations instead.
            if(!hasSpecificReleaser && now != startTime) {
                for(Note note : notes)
                {
                    note._Release(releaser,now);
                }
                lastComputedTime = now;
            }
        }

        @Override
        public void setReleaseMessage(itReleaseMsg message) throws Exception {
            super.setReleaseMessage(message);
            // Only the two special releaser types switch per-note releasing on.
            hasSpecificReleaser = ((message instanceof clSpecialReleaser_Same) || (message instanceof clSpecialReleaser_SameNoteOFF));
        }

        /**
         * With a specific releaser, waits for a releaser compatible with the one of any playing note.
         * @param releaser
         * @param now
         * @return 
         */
        @Override
        public boolean _isWaitingForThis(itRuntimeMsg releaser, long now)
        {
            // With a specific releaser, the parameter waits when at least one playing note's
            // releaser accepts the message.
            if(hasSpecificReleaser) {
                for(Note note : notes)
                {
                    if(note.expectedReleaser._isCompatible(releaser)){
                        return true;
                    }
                }
                return false;
            }
            else return super._isWaitingForThis(releaser, now);
        }

        void _indicateLastNoteGoneOff() {
            // Called by _Complete once the notes set is empty.
            state = enTimableState.FINISHED;
        }
    }
}
