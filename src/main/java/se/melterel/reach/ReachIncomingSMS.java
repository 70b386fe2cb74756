/*
 * Carries one incoming message as five plain fields with getters and setters and no validation.
 */
package se.melterel.reach;

/**
 * A newly arrived SMS or MMS, sent as INCOMING_SMS.
 */
public class ReachIncomingSMS {

    private String address;
    private String body;
    /**
     * A string, not a number, so any parsing is left to the caller.
     */
    private String timestamp;
    /**
     * Both flags start false, so an object whose flags were never set reads as unread and not
     * received.
     */
    private boolean read;
    private boolean received;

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

}
