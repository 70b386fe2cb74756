package se.melterel.reach;

import java.util.List;

/**
 * Represents a calllog
 */
public class ReachCallLogWrapper extends AbstractLogWrapper {

    /**
     * Null until set; the getter then returns null, not an empty list.
     */
    private List<ReachCallog> calllog;

    public List<ReachCallog> getCalllog() {
        return calllog;
    }

    public void setCalllog(List<ReachCallog> calllog) {
        this.calllog = calllog;
    }

}
