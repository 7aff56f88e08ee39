/*
 * Timestamped occurrence of a runtime message, ordered by time and then by the message's own
 * compareTo. equals needs the same time and an equal message. hashCode uses the time alone, which
 * stays consistent with equals because equal events share a timestamp.
 */
package Weldedex.Common.Compute;

public class clEvent implements Comparable<clEvent> {

    public final itRuntimeMsg message;

    public final long timestamp;

    public clEvent(itRuntimeMsg msg, long timestamp){
        if (msg == null){
            throw new NullPointerException
                ("A message is mandatory in an event");
        }
        this.message = msg;
        this.timestamp = timestamp;
    }

    @Override
    public int compareTo(clEvent e) throws ClassCastException{
        if (timestamp < e.timestamp){
            return -1;
        } else if (timestamp == e.timestamp){
            return message.compareTo(e.message);
        } else {
            return 1;
        }
    }

    @Override
    public boolean equals(Object o){
        if (!(o instanceof clEvent)){
            return false;
        }
        clEvent e = (clEvent) o;
        return timestamp == e.timestamp
                &&
                message.equals(e.message);
    }

    @Override
    public int hashCode(){
        return Long.hashCode(timestamp);
    }
}
