/*
 * Base for value givers bound to a parent message and an integer value type, with subclasses
 * supplying the value through _getValue. The pair of parent message and type is the giver's
 * identity: compareTo orders by parent and then by type, toString prints both, and DescribeAsXML
 * nests the parent's XML inside a valuegiver element. CreateFromXML reverses that step by
 * rebuilding the message and asking it for its giver of the stored type, so loading returns the
 * message's own giver rather than a new object.
 */
package Weldedex.Common.Compute;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class clAbstractValueGiver implements itValueGiver{
    
    private final int type;
    
    private final itMessage parent;

    public clAbstractValueGiver(itMessage trigger, int type){
        this.type = type;
        this.parent = trigger;
    }
    
    @Override
    public int getValueType() {
        return type;
    }

    @Override
    public itMessage getParentMessage() {
        return parent;
    }

    @Override
    abstract public float _getValue(long now);

    /**
     * By default the value is always available
     * @param now time
     * @return <code>true</code> if the value is available
     */
    @Override
    public boolean _isAvailable(long now){
        return true;
    }
    
    @Override
    public String toString(){
        return parent.toString() + " - " + type;
    }

    /**
     * Anything that is not a value giver sorts after this one. Among givers the parent messages
     * decide first and the type only breaks ties, so the same parent with types 2 and 5 gives -1.
     */
    @Override
    public int compareTo(itComparable o) {
        if (!(o instanceof itValueGiver)){
            return 1;
        } else {
            itValueGiver gv = (itValueGiver) o;
            int res = getParentMessage().compareTo(gv.getParentMessage());
            if (res != 0){
                return res;
            }
            if (getValueType() < gv.getValueType()){
                return -1;
            } else if (getValueType() == gv.getValueType()){
                return 0;
            } else {
                return 1;
            }
        }
    }

    @Override
    public Node DescribeAsXML(Document doc){
        Element elMessage = doc.createElement("valuegiver");
        elMessage.setAttribute("type", Integer.toString(getValueType()));
        elMessage.appendChild(getParentMessage().DescribeAsXML(doc));
        return elMessage;
    }

    public final static itValueGiver CreateFromXML (Element elParam, DefaultEnsemble ensemble, List<Exception> warnings) throws LoadException{
        // Uses the automation context when no context is given.
        return CreateFromXML(elParam, ensemble, warnings, DefaultMessageConstructor.CONTEXTAUTOMATION);
    }

    public final static itValueGiver CreateFromXML (Element elParam, DefaultEnsemble ensemble, List<Exception> warnings, int context) throws LoadException{
        itValueGiver soughtGiver = null;
        if (!"valuegiver".equals(elParam.getTagName())
                || !elParam.hasAttribute("type")){
            throw new LoadException("This valuegiver cannot be loaded as a valuegiver");
        }
        // A non-numeric type attribute raises NumberFormatException here, not LoadException.
        int type = Integer.valueOf(elParam.getAttribute("type"));
        Element elMessage = (Element) elParam.getElementsByTagName("message").item(0); //only the first message is read
        itMessage message = clModuleAbstract.GetMessageFromXML(context, elMessage, ensemble, warnings);
        // A message with no giver of this type returns null, which becomes a LoadException.
        // clBeatTimeMsg and clConstantAutoMsg return null for every type.
        soughtGiver = message.getTriggerValueGiver(type);
        if (soughtGiver == null){
            throw new LoadException("No such valuegiver " + type + " in " + message.toString());
        }
        return soughtGiver;
    }
}
