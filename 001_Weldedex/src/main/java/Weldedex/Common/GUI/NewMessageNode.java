/*
 * Tree node with an empty description that records the class a new message is to be made from; a
 * null class throws IllegalArgumentException.
 */
package Weldedex.Common.GUI;

public class NewMessageNode<T> extends DefaultNode<T>
{
    final public Class<? extends T> messageClass;

    public NewMessageNode (Class<? extends T> messageClass)
    {
        super("");
        if (messageClass == null) throw new IllegalArgumentException("A defaut class should be provided to new nodes");
        this.messageClass = messageClass;
    }
}
