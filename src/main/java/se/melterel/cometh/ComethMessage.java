package se.melterel.cometh;

/**
 * A message between the phone and the server: what to do (action), its payload (data, any JSON
 * value), when it was made in server time (timestamp, ms) and which installation sent it (cloudId).
 */
public class ComethMessage {

    private String action;
    private Object data;
    private long timestamp;
    private String cloudId;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }
}
