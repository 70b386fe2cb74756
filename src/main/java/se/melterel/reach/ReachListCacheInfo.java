package se.melterel.reach;

/**
 * Log specific information for client side cache.
 */
public class ReachListCacheInfo {

    /**
     * Both values are null until set.
     */
    private String hash;
    private String latestId;

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getLatestId() {
        return latestId;
    }

    public void setLatestId(String latestId) {
        this.latestId = latestId;
    }
}
