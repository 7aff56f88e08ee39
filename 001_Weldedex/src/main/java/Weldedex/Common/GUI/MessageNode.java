/*
 * Tree node holding a message and a used flag, both fixed at construction. Constructors given no
 * description take the label for the message from the central descriptor.
 */
package Weldedex.Common.GUI;

import Weldedex.Common.Misc.ATVSTECentral;

public class MessageNode<T> extends DefaultNode<T>
{
    final public T message;
    final public boolean used;

    MessageNode (String description)
    {
        super(description);
        used = false;
        // A node built from a description alone has a null message, so getMessage callers must
        // allow for null.
        message = null;
    }

    MessageNode (T message)
    {
        this(message, false);
    }

    public MessageNode (T message, String description)
    {
        this(message, false, description);
    }

    private MessageNode (T message, boolean used)
    {
        this(message, used, ATVSTECentral.Descriptor().getMessageLabel(message));
    }

    public MessageNode (T message, boolean used, String description)
    {
        super(description);
        this.message = message;
        this.used = used;
    }

    public T getMessage ()
    {
        return message;
    }

    public boolean isUsed ()
    {
        return used;
    }

}
