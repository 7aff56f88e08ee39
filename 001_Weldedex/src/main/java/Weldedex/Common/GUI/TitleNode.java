/*
 * Tree node pairing a description with a message class, which is not checked and may be null.
 */
package Weldedex.Common.GUI;

public class TitleNode<T> extends DefaultNode<T>
{
    final public Class messageClass;

    public TitleNode (Class messageClass, String description)
    {
        super(description);
        this.messageClass = messageClass;
    }
}
