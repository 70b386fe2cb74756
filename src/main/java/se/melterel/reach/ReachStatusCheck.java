package se.melterel.reach;

/**
 * Answer of GET rest/status, e.g. {"status":"OK"}.
 */
public class ReachStatusCheck {

    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

}
