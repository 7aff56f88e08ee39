/*
 * Node whose toString returns the fixed description it was built with.
 */
package Weldedex.Common.GUI;

public class DefaultNode<T> {
	public final String desc;
	public DefaultNode(String desc){
		super();
		this.desc = desc;
	}
	public String toString(){
		return desc;
	}
}
