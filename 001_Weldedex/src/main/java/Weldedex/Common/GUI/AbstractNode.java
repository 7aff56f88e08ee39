/*
 * Abstract base holding a final desc, set once by the constructor, which toString returns as is.
 */
package Weldedex.Common.GUI;

public abstract class AbstractNode{
    public final String desc;
    public AbstractNode(String desc){ this.desc = desc;}
    public String toString(){
        return desc;
    }
}
