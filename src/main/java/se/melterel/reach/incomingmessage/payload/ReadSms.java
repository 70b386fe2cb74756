package se.melterel.reach.incomingmessage.payload;

/**
 * One entry of MARK_MESSAGE's list: a message id and whether it is to be marked read.
 */
public class ReadSms {

    private String id;
    private boolean read;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
