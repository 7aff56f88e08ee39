/*
 * A message updated when a matching external runtime message is received.
 */
package Weldedex.Common.Compute;

public interface itReceivableAtRuntime extends itMessage
{
    public void _informHasBeenReceived(long now, itExternalRuntimeMessage Message);

    public itExternalRuntimeMessage _returnLastReceivedMessage();
}
