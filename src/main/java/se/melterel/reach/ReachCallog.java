/*
 * Holds one call-log entry as eight plain fields, each with a getter and a setter; nothing is
 * checked, converted or derived, so every value is exactly what the caller last set.
 */
package se.melterel.reach;

/**
 * One call of the call log (type as CallLog.Calls.TYPE, duration in seconds), with the id of the
 * contact its number matched.
 */
public class ReachCallog {

    /**
     * The entry's own id, separate from contactId, which refers to the matched contact.
     */
    private String id;
    private String number;
    private String name;
    private int type;
    /**
     * Kept as a string rather than a number, so callers format and parse it themselves.
     */
    private String timestamp;
    private boolean isnew;
    private long duration;
    /**
     * Null until setContactId is called; an int or boolean field instead starts at zero or false.
     */
    private String contactId;

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(final String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(final String timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isIsnew() {
        return isnew;
    }

    public void setIsnew(final boolean isnew) {
        this.isnew = isnew;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(final long duration) {
        this.duration = duration;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(final String contactId) {
        this.contactId = contactId;
    }

}
