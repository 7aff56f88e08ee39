/*
 * Timer-driven message that fires on a metronome grid, counting either beats (fromTempo true) or
 * elapsed time. When pace is non-zero it fires at delay and then every pace after it; otherwise it
 * fires once at delay. Delay and pace are held in millionths: beat positions are multiplied by
 * CONVERSION before comparison, and the string helpers divide by it. The object is its own trigger
 * and releaser, so _canRelease asks the same question as _canTrigger and both share one cache
 * keyed by the last computed time. CreateFromXML returns an instance already in the ensemble when
 * find returns one.
 */
package Weldedex.Common.Compute;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Supports Beat Messages (indicate with <code>fromTempo=true</code>) or
 * Time Messages (indicate with <code>fromTempo=false</code>)
 * 
 * This message is also its own TriggerMessage
 */
public class clBeatTimeMsg
    implements itInternalRuntimeMessage, itTriggerMsg, itReleaseMsg, itMessageCreatableFromScratch{

    /**
     * Period in millionths of a beat or of a second, as the string helpers show by dividing by
     * CONVERSION. The constructor sets it to 0 exactly when the message is not repeated.
     */
    private float pace;
    private boolean repeated;
    private float delay;

    private boolean fromTempo;

    /**
     * Set once a one-shot has fired, so later times return no trigger until ReInitialize clears
     * it.
     */
    private boolean finished;    

    private clMetronome metronome;    
    
    /**
     * One shared array is returned for every positive answer from _canTrigger.
     */
    private clBeatTimeMsg [] ThisAsATriggerMsgArray = {this};
    private itTriggerMsg [] ToBeTreatedBeforeTrigger = new itTriggerMsg[0];
    
    /**
     * Time of the latest evaluation. Calls at this time or earlier return the cached cantrigger
     * without moving the beat.
     */
    protected long lastComputedTime;

    /**
     * Scaled positions at the previous and the latest evaluation. The repeated rule fires when a
     * grid point falls between them.
     */
    private float previousBeat;
    private float currentBeat;
    boolean cantrigger;

    /**
     * used to convert afterwards
     */
    private static final int CONVERSION = 1000000;
    
    /**
     * Creates a new clBeatMsg.
     * @param delay Delay or time before trigger (in beat). must be <code>>=0</code>.
     * 0 is a valid value for delay. If <code>pace==0</code> delay is also
     * compulsory (of course. This means that the message captures the event
     * at the given Beat and nothing else.)
     * @param pace Pace or period of the beat message (in beat). Must be <code> >=0</code>. Here, 0 indicates that this message is not repeated.
     * @param fromTempo
     * @throws Weldedex.Common.Compute.BeatDefinitionParseException 
     */
    public clBeatTimeMsg (boolean fromTempo, float delay, float pace) throws BeatDefinitionParseException{
        this(null, fromTempo, delay, pace);
    }
    
    /**
     * Creates a new clBeatMsg. must be of type clMetronome for value giving.
     * @param delay Delay or time before trigger (in beat). must be <code>>=0</code>.
     * 0 is a valid value for delay. If <code>pace==0</code> delay is also
     * compulsory (of course. This means that the message captures the event
     * at the given Beat and nothing else.)
     * @param pace Pace or period of the beat message (in beat). Must be <code> >=0</code>. Here, 0 indicates that this message is not repeated.
     * @param fromTempo
     * @throws Weldedex.Common.Compute.BeatDefinitionParseException 
     */
    public clBeatTimeMsg (clMetronome metronome, boolean fromTempo, float delay, float pace) throws BeatDefinitionParseException{
        lastComputedTime = 0;
        previousBeat = 0;
        currentBeat = 0;
        cantrigger = false;
        this.metronome = metronome;
        this.fromTempo = fromTempo;
        // repeated has to be set before setPace, which checks the pace against it. A negative pace
        // counts as repeated and is then rejected because it is not above zero.
        repeated = pace != 0;
        setPace(pace);
        setDelay(delay);
    }
    
    public float getPace(){
        return pace;
    }
    
    public float getDelay(){
        return delay;
    }
    
    public clMetronome getMetronome(){
        return metronome;
    }
    
    public boolean isFromTempo(){
        return fromTempo;
    }
        
    public boolean isRepeated(){
        return repeated;
    }
    
    /**
     * for children only
     * @param pace
     * @throws BeatDefinitionParseException 
     */
    public void setPace(float pace) throws BeatDefinitionParseException{
        // With repeated true a pace of 0 throws, and with repeated false any non-zero pace throws,
        // so the pace must match the flag already set.
        if (repeated && (pace <= 0)){
            throw new BeatDefinitionParseException("The pace of a repeated time trigger must be >0");
        } else if (!repeated && (pace != 0)){
            throw new BeatDefinitionParseException("The pace of a non repeated time trigger must be 0");
        } else {
            this.pace = pace;
        }
    }
    
    /**
     * for children only
     * @param delay
     * @throws BeatDefinitionParseException 
     */
    public void setDelay(float delay) throws BeatDefinitionParseException{
        if (delay < 0){
            throw new BeatDefinitionParseException("The delay must be >=0");
        } else {
            this.delay = delay;
        }
    }
    
    public void setMetronome(clMetronome metronome){
        this.metronome = metronome;
    }
    
    public void setFromTempo(boolean fromTempo){
        this.fromTempo = fromTempo;
    }
    
    /**
     * for children only
     * @param repeated
     */
    protected void setRepeated(boolean repeated){
        this.repeated = repeated;
        // Switching repetition off forces the pace to 0, which setPace accepts once repeated is
        // false, so the catch is never reached. Switching it on keeps the current pace.
        if (!repeated){
            try {
                setPace(0f);
            } catch (BeatDefinitionParseException ex){
            }
        }
    }
    
    /**
     * Answers whether every firing point of m is also a firing point of this message. Both must
     * use the same unit and m must start no earlier. A one-shot only covers a one-shot at the same
     * delay. For a repeated message, both the gap between the delays and m's pace must be whole
     * multiples of pace. Example: delay 0 pace 2 covers delay 4 pace 4 (4%2 and 4%2 are 0), but
     * not delay 3 pace 4.
     */
    @Override
    public boolean _isCompatible(itRuntimeMsg m) {
        if (!(m instanceof clBeatTimeMsg)){
            return false;
        }
        clBeatTimeMsg b = (clBeatTimeMsg) m;
        if (fromTempo != b.fromTempo){
            return false;
        }
        if ((pace == 0) && (b.pace > 0)){
            return false;
        }
        if (delay > b.delay){
            return false;
        }
        if ((pace == 0) && (b.pace == 0) && (delay != b.delay)){
            return false;
        }
        if ((pace != 0) && ((b.delay - delay)%pace != 0)){
            return false;
        }
        if ((pace != 0) && (b.pace % pace != 0)){
            return false;
        }
        return true;
    }

    /**
     * Delay is shown only for one-shots or when it is positive. A repeated beat message with delay
     * 0 and pace 1000000 prints "Beat R: 1 step", and a one-shot time message with delay 2000000
     * prints "Time 2.0s, ".
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (fromTempo){
            sb.append("Beat ");
            if (!repeated || (delay > 0)){
                sb.append(BeatToString(delay)).append(", ");
            }
            if (repeated){
                sb.append("R: ").append(BeatToString(pace));
            }
        } else {
            sb.append("Time ");
            if (!repeated || (delay > 0)){
                sb.append(TimeToString(delay)).append(", ");
            }
            if (repeated){
                sb.append("R: ").append(TimeToString(pace));
            }
        }
        return sb.toString();
    }

    
    public String toString_Delay(){
        if (fromTempo){
            return BeatToString(delay).toString();
        } else {
            return TimeToString(delay).toString();
        }
    }
    
    public String toString_Pace(){
        if (fromTempo){
            return BeatToString(pace).toString();
        } else {
            return TimeToString(pace).toString();
        }
    }
    
    /**
     * Splits the scaled value into whole steps and a remainder. The remainder is named as a
     * fraction when it matches a listed value and is printed as a decimal otherwise. Example:
     * 1500000 gives i = 1 and a remainder of 0.5, whose 500000 prints "1/2", so the result is "1
     * 1/2 step". 500000 alone gives i = 0 and so "1/2 steps", since the plural is used whenever
     * the whole part is not 1.
     */
    public static StringBuffer BeatToString(float r){
        StringBuffer sb = new StringBuffer();
        r = r / (float) CONVERSION;
        int i = new Float(r).intValue();
        if (i > 0){
            sb.append(i);
            r-=i;
            if (r > 0){
                sb.append(" ");
            }
        }
        if (r != 0){
            // The remainder is scaled back up and truncated, so only values that land exactly on
            // these integers get a fraction name.
            int ri = (int) (r*CONVERSION);
            if (ri == 500000){
                sb.append("1/2");
            } else if (ri == 250000){
                sb.append("1/4");
            } else if (ri == 125000){
                sb.append("1/8");
            } else if (ri == 62500){
                sb.append("1/16");
            } else if (ri == 31250){
                sb.append("1/32");
            } else if (ri == 15625){
                sb.append("1/64");
            } else if (ri == 333333){
                sb.append("1/3");
            } else if (ri == 166666){
                sb.append("1/6");
            } else if (ri == 83333){
                sb.append("1/12");
            } else {
                sb.append(r);
            }
        }
        sb.append(" step");
        if (i != 1){
            sb.append("s");
        }
        return sb;
    }
    
    public static StringBuffer TimeToString(float r){
        return new StringBuffer(String.valueOf(r/(float) CONVERSION)).append("s");
    }

    @Override
    public boolean checkCanGetOppositeMessage() {
        return false;
    }

    @Override
    public itMessage getOppositeMessage() throws MidiDefinitionParseException {
        return null;
    }

    /**
     * Fires only from the passing of time: with no metronome, or when an external message is
     * offered, it returns null.
     */
    @Override
    public itRuntimeMsg[] _canTrigger(long now, itExternalRuntimeMessage msg) {
        if (metronome == null){
            return null;
        } else if (msg != null){
            return null;
        }
        // Each new time moves the latest position into previousBeat and reads a fresh one. Beat
        // positions are scaled by CONVERSION to match delay and pace.
        if (lastComputedTime < now){
            lastComputedTime = now;
            if (finished){
                cantrigger = false;
            } else {
                previousBeat = currentBeat;
                if (fromTempo){
                    currentBeat = metronome.getCurrentBeat(now);
                    currentBeat *= CONVERSION;
                } else {
                    currentBeat = metronome.getTimeSinceStart(now);
                }
                if (repeated){
                    // Fires when the newest grid point at or before currentBeat is later than
                    // previousBeat. Example: with delay 0, pace 1000000, previous 900000 and
                    // current 1100000, floor(1.1)*1000000 = 1000000 > 900000, so it fires. At
                    // current 1300000 that same point is not above 1100000, so it does not fire
                    // again.
                    cantrigger = currentBeat >= delay && Math.floor((currentBeat - delay)/pace)*pace + delay > previousBeat;
                } else {
                    // A one-shot fires at the first evaluation at or past its delay and is then
                    // marked finished.
                    cantrigger = currentBeat >= delay;
                    finished = cantrigger;
                }
            }
        }
        return (cantrigger ? ThisAsATriggerMsgArray : null);
    }

    /**
     * since trigger and releaser messages are merged, the real TriggerMsg
     * is <code>this</code>
     * @return 
     */
    @Override
    public itTriggerMsg getRealTriggerMsg() {
        return this;
    }

    /**
     * since trigger and releaser messages are merged, this definition is empty
     * @return 
     */
    @Override
    public itTriggerMsg[] getToBeTreatedBefore() {
        return ToBeTreatedBeforeTrigger;
    }

    /**
     * this message provides no value givers
     * @return 
     */
    @Override
    public itValueGiver[] getTriggerValueGivers() {
        return itValueGiver.noGivers;
    }

    @Override
    public itValueGiver getTriggerValueGiver(int type){
        return null;
    }

    /**
     * Reuses _canTrigger and its cache, so asking for both at the same time gives one answer and
     * advances the beat once.
     */
    @Override
    public itRuntimeMsg[] _canRelease(long now, itExternalRuntimeMessage msg) {
        return _canTrigger(now, msg);
    }

    /**
     * Rejects a null trigger. A beat/time trigger must share repetition and unit with this
     * releaser and have a strictly smaller delay; for example, trigger delay 2 with releaser delay
     * 2 throws. Triggers of other types pass without checks.
     */
    @Override
    public void willWorkWhenTriggeredBy(itTriggerMsg trigger)
            throws RegisteringException {
        if (trigger == null){
            throw new RegisteringException("Trigger cannot be null");
        }
        if (trigger instanceof clBeatTimeMsg){
            if ((((clBeatTimeMsg) trigger).isRepeated() != isRepeated())
                    || (((clBeatTimeMsg) trigger).isFromTempo() != isFromTempo())){
                throw new RegisteringException("Releaser message and trigger message should have a similar beat definition");
            }
            else if (((clBeatTimeMsg) trigger).getDelay() >= getDelay()){
                throw new RegisteringException("The delay of the trigger should be smaller than the delay of the releaser");
            }
        }
    }

    /**
     * Validates a new value of the trigger property. A wrong type or a refused definition is
     * rethrown as GenericRuntimeException, so the code that fired the change sees the failure.
     */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        if ("trigger".equals(e.getPropertyName())){
            try{
                itTriggerMsg newMessage = (itTriggerMsg) e.getNewValue();
                willWorkWhenTriggeredBy(newMessage);
            } catch (Exception ex){
                throw new GenericRuntimeException("You cannot use this new trigger definition", ex);
            }
        }
    }

    /**
     * Resetting lastComputedTime makes the next call at any later time recompute, and finished is
     * cleared. currentBeat is set just below zero and becomes previousBeat on the first
     * computation. A repeated message with delay 0 therefore fires when the beat reads 0, since
     * floor(0)*pace + 0 = 0 is above that negative value.
     */
    @Override
    public void ReInitialize(long now) {
        lastComputedTime = Long.MIN_VALUE;
        previousBeat = currentBeat = -Float.MIN_VALUE;
        previousBeat += -1;
        finished = false;
    }

    /**
     * clBeatMsg does not provide runtime values: getValue will throw an Exception
     * @param t
     * @return 
     */
    @Override
    public float _giveValue(long t){
        throw new IllegalArgumentException("clModulePiano does not provide any runtime value");
    }

    /**
     * clBeatMsg does not provide runtime values: getValue will throw an Exception
     * @param t
     * @param valueIndex
     * @return
     * @throws IndexOutOfBoundsException
     */
    @Override
    public float _giveValue(long t, int valueIndex)
            throws IndexOutOfBoundsException{
        throw new IndexOutOfBoundsException("clModulePiano does not provide any runtime value");
    }

    /**
     * Sorts after null and by class name against other message classes. Among beat/time messages
     * it orders by pace alone, so messages that differ only in delay or unit compare as 0.
     */
    @Override
    public int compareTo(itComparable o) throws ClassCastException {
        if (o == null){
            return 1;
        } else if (!(o instanceof clBeatTimeMsg)){
            return getClass().getName().compareTo(o.getClass().getName());
        } else {
            float of = ((clBeatTimeMsg) o).getPace();
            if (this.pace < of){
                return -1;
            } else if (this.pace == of){
                return 0;
            } else {
                return 1;
            }
        }
    }
    
    /**
     * Objects that are not itComparable raise ClassCastException instead of returning false.
     * Beat/time messages are equal when pace, delay and unit all match.
     */
    @Override
    public boolean equals(Object o) throws ClassCastException{
        if (o == null){
            return false;
        } else if (!(o instanceof itComparable)){
            throw new ClassCastException("Only recognized messages can be compared: " + getClass().getName() + " - " + o.getClass().getName());
        } else if (!(o instanceof clBeatTimeMsg)){
            return false;
        } else {
            clBeatTimeMsg ob = (clBeatTimeMsg) o;
            return pace == ob.getPace()
                    && delay == ob.getDelay()
                    && fromTempo == ob.isFromTempo();
        }
    }
    
    /**
     * Writes type, pace and delay in scaled units, the same attributes StoreString2Individuals
     * reads back.
     */
    @Override
    public Node DescribeAsXML(Document doc){
        Element elMessage = doc.createElement("message");
        elMessage.setAttribute("type", fromTempo ? "beat" : "time");
        elMessage.setAttribute("pace", Float.toString(pace));
        elMessage.setAttribute("delay", Float.toString(delay));
        return elMessage;
    }
    
    /**
     * Builds a clBeatMsg for type beat or a clTimeMsg for type time, both bound to the ensemble
     * metronome. If find returns a message from the triggers, or failing that from the releasers,
     * that instance is returned instead of the new one.
     */
    public static clBeatTimeMsg CreateFromXML (Element elMessage, DefaultEnsemble ensemble, List<Exception> warnings) throws LoadException{        
        float[] ind = StoreString2Individuals(elMessage);
        clBeatTimeMsg msg = null;      //We create the message...
        clBeatTimeMsg msg2 = null;
        try {
            if (ind[0] == 1f){
                msg = new clBeatMsg(ensemble.metronome, ind[1], ind[2]);
            } else {
                msg = new clTimeMsg(ensemble.metronome, ind[1], ind[2]);
            }
        } catch (BeatDefinitionParseException ex){
            throw new LoadException(ex);
        }
        msg2 = (clBeatTimeMsg) ensemble.triggers.find(msg); // and we replace it if there is already a beat/time message of the same type
        if (msg2 == null){
            msg2 = (clBeatTimeMsg) ensemble.releasers.find(msg);
        }
        return (msg2 != null ? msg2 : msg);                
    }
    
    /**
     * Returns the unit flag (1 for beat, 0 for time), then delay, then pace. A wrong tag or type,
     * or an unparsable number, becomes a LoadException.
     */
    protected final static float[] StoreString2Individuals(Element elMessage) throws LoadException{
        float[] ind = new float[3];
        if (!"message".equals(elMessage.getTagName())
                || !("beat".equals(elMessage.getAttribute("type")) || "time".equals(elMessage.getAttribute("type")))) {
            throw new LoadException("This message cannot be loaded as a beat/time message");
        }
        ind[0] = "beat".equals(elMessage.getAttribute("type")) ? 1f : 0f;
        try {
            ind[1] = Float.parseFloat(elMessage.getAttribute("delay"));
        } catch (NumberFormatException ex){
            throw new LoadException("Cannot read delay from the beat/time message", ex);
        }
        try {
            ind[2] = Float.parseFloat(elMessage.getAttribute("pace"));
        } catch (NumberFormatException ex){
            throw new LoadException("Cannot read pace from the beat/time message", ex);
        }
        return ind;
    }
    
}
