package Weldedex.Common.Compute;

/**
 * An objects implementing this interface is a message that can produce an
 * output.
 * 
 */
public interface itOutMsg extends itMessage {

    /**
     * May refuse the producer with RegisteringException.
     */
    public void setProducer(itOutable newProducer) throws RegisteringException;
    public itOutable getProducer();
}
