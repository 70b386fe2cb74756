/*
 * Holds one message-log entry as seven plain fields with getters and setters; nothing is validated
 * or derived.
 */
package se.melterel.reach;

/**
 * One SMS or MMS of the message log, with the id of the contact its address matched.
 */
public class ReachSmslog {

    /**
     * The entry's own id, separate from contactMatchId, which refers to the matched contact.
     */
    private String id;
    private String address;
    private String body;
    /**
     * Kept as a string, so sorting or comparing times needs parsing by the caller.
     */
    private String timestamp;
    /**
     * Both flags start false until set, so a never-set object reads as unread and not received.
     */
    private boolean read;
    private boolean received;
    /**
     * Null until setContactMatchId is called.
     */
    private String contactMatchId;

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(final String address) {
        this.address = address;
    }

    public String getBody() {
        return body;
    }

    public void setBody(final String body) {
        this.body = body;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(final String timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(final boolean read) {
        this.read = read;
    }

    public boolean isReceived() {
        return received;
    }

    public void setReceived(final boolean received) {
        this.received = received;
    }

    public String getContactMatchId() {
        return contactMatchId;
    }

    public void setContactMatchId(final String contactMatchId) {
        this.contactMatchId = contactMatchId;
    }

}
