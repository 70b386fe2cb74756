package se.melterel.reach;

/**
 * Abstract Log responses
 */
public abstract class AbstractLogWrapper {

    /**
     * Null until set; subclasses inherit it without initialising it.
     */
    private ReachListCacheInfo cacheInfo;

    public ReachListCacheInfo getCacheInfo() {
        return cacheInfo;
    }

    public void setCacheInfo(final ReachListCacheInfo cacheInfo) {
        this.cacheInfo = cacheInfo;
    }

}
