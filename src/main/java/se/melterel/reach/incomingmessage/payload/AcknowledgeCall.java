package se.melterel.reach.incomingmessage.payload;

/**
 * Data of ACKNOWLEDGE_CALL: the call log id and whether the call is acknowledged (no longer new).
 */
public class AcknowledgeCall {

    private String id;
    private boolean ack;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isAck() {
        return ack;
    }

    public void setAck(boolean ack) {
        this.ack = ack;
    }
}
