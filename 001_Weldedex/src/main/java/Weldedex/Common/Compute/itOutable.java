package Weldedex.Common.Compute;

/**
 * A runtime message that produces the message given by its ProducedMsg
 * property.
 * 
 */
public interface itOutable extends itRuntimeMsg {

    /**
     * Counterpart of itOutMsg.setProducer; both setters may refuse with RegisteringException.
     */
    public itOutMsg getProducedMsg();
    public void setProducedMsg(itOutMsg message) throws RegisteringException;
    
    /**
     * Sets whether this outable starts and stops with the sequencer.
     * @param exporting {@code true} if this outable starts and stops with the sequencer.
     */
    public void setExporting(boolean exporting) throws RegisteringException;
    
    /**
     * Indicates whether this outable needs to be be started and stopped with the sequencer.
     * @return {@code true} if this needs to be processed when the sequencer starts and stops, otherwise, {@code false}.
     */
    public boolean isExporting();
    
}
