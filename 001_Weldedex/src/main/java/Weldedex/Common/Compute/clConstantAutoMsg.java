/*
 * Constant value source that acts as both a message and its own value giver. It reports the
 * base-value type, returns the stored number at any time, is always available and keeps no state
 * to reset. It round-trips through XML as a message of type cst with a value attribute.
 */
package Weldedex.Common.Compute;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This is a special message providing a couple auto parameter / constant value
 * @deprecated
 */
@Deprecated
public class clConstantAutoMsg implements itMessage, itValueGiver{
    
    private final float value;

    /**
     * Defaults to 1 when no value is given.
     */
    public clConstantAutoMsg(){
        this(1f);
    }
    
    public clConstantAutoMsg(float value){
        this.value = value;
    }

    @Override
    public itMessage getParentMessage() {
        return this;
    }

    @Override
    public int getValueType() {
        return itValueGiver.TYPE_BASEVALUE;
    }

    @Override
    public float _getValue(long time){
            return value;
    }
    
    @Override
    public boolean _isAvailable(long now){
        return true;
    }

    @Override
    public void ReInitialize(long now) {
        //do nothing
    }

    /**
     * Returns 0 for any argument, so every comparison treats this message as equal to the other.
     */
    @Override
    public int compareTo(itComparable o) {
        return 0;
    }

    @Override
    public itValueGiver[] getTriggerValueGivers() {
        return itValueGiver.noGivers;
    }
    
    /**
     * No type yields a giver here, so clAbstractValueGiver.CreateFromXML reports a LoadException
     * for this message even though the object is itself a giver.
     */
    @Override
    public itValueGiver getTriggerValueGiver(int type){
        return null;
    }

    
    public Node DescribeAsXML(Document doc){
        Element elMessage = doc.createElement("message");
        elMessage.setAttribute("type", "cst");
        elMessage.setAttribute("value", Float.toString(value));
        return elMessage;
    }
    
    public static clConstantAutoMsg CreateFromXML (Element elMessage, DefaultEnsemble ensemble, List<Exception> warnings) throws LoadException{        
        float[] ind = StoreString2Individuals(elMessage);
        return new clConstantAutoMsg(ind[0]);
    }
    
    /**
     * Accepts only a message element of type cst. An unparsable value attribute raises
     * LoadException.
     */
    protected final static float[] StoreString2Individuals(Element elMessage) throws LoadException{
        float[] ind = new float[1];
        if (!"message".equals(elMessage.getTagName())
                || !"cst".equals(elMessage.getAttribute("type"))) {
            throw new LoadException("This message cannot be loaded as a constant message");
        }
        try {
            ind[0] = Float.parseFloat(elMessage.getAttribute("value"));
        } catch (NumberFormatException ex){
            throw new LoadException("Cannot read value from this constant message", ex);
        }
        return ind;
    }
    
    @Override
    public String toString(){
        return Float.toString(value);
    }

    @Override
    public boolean checkCanGetOppositeMessage() {
        return false;
    }

    @Override
    public itMessage getOppositeMessage() throws MidiDefinitionParseException {
        return null;
    }
    
}
