/*
 * Exception type that differs from GenericException only by its class, so it can be caught on its
 * own; each constructor passes its message and cause straight to the superclass.
 */
package Weldedex.Common.Compute;

public class BeatDefinitionParseException extends GenericException
{
	public BeatDefinitionParseException()
    { super(); }

	public BeatDefinitionParseException(String message)
    { super(message); }

    public BeatDefinitionParseException(Throwable cause) 
    { super(cause); }

    public BeatDefinitionParseException(String message, Throwable cause)
    { super(message, cause); }

}
