package se.melterel.reach;

/**
 * Base of the data objects posted to the server: an id, and the message type they are posted as.
 */
public abstract class ReachData {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public abstract String getMessageType();
}
