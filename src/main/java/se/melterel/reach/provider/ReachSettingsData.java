package se.melterel.reach.provider;

import timber.log.Timber;

/**
 * Gives methods for setting and getting versatile data that Reach uses,
 * such as if the terms are accepted etc
 */
public class ReachSettingsData {
    private static final String TAG = ReachSettingsData.class.getSimpleName();
    private static final String ENTRY_TERMS_ACCEPTED = "reach.terms.accepted";
    private static final String ENTRY_THANKS_DISPLAYED = "reach.thanks.displayed";
    private static final String ENTRY_LAST_SERVER_ACTIVITY = "reach.server.activity";
    private static final String ENTRY_TOTAL_POSTED_DATA = "reach.data.total.posted";
    private static final String ENTRY_DATA_STATISTICS = "reach.data.statistics";
    private static final String ENTRY_LAST_PERMISSION_NOTIFICATION = "reach.data.permission.notification";

    /**
     * All reads and writes go through this interactor. Every value is stored as a string, so
     * numbers and booleans are converted here.
     */
    private ReachProviderInteractor mReachProviderInteractor;
    /**
     * In-memory copy of the last server activity time, set only by setLastKnownServerActivityTime
     * and cleared by clearAll. 0 means none is cached.
     */
    private long mLastKnownServerActivity;

    public ReachSettingsData(ReachProviderInteractor reachProviderInteractor) {
        mReachProviderInteractor = reachProviderInteractor;
    }

    /**
     * Used for saving the state if terms have been accepted in the app
     *
     * @param termsAccepted true if terms are accepted, false otherwise
     */
    public void setTermsAccepted(boolean termsAccepted) {
        // Stored as the text "true" or "false", which getTermsAccepted reads back with
        // Boolean.parseBoolean.
        mReachProviderInteractor.putEntry(ENTRY_TERMS_ACCEPTED, (termsAccepted ? "true" : "false"));
    }

    /**
     * Used for saving the state if thanks dialog has been displayed in the app
     *
     * @param thanksDisplayed true if thanks has been displayed, false otherwise
     */
    public void setThanksDisplayed(boolean thanksDisplayed) {
        mReachProviderInteractor.putEntry(ENTRY_THANKS_DISPLAYED, (thanksDisplayed ? "true" : "false"));
    }

    /**
     * Used for saving the last time we were online with the server
     *
     * @param timeStamp The point in time we were last online, epoch timestamp format
     */
    public void setLastKnownServerActivityTime(long timeStamp) {
        mLastKnownServerActivity = timeStamp;
        mReachProviderInteractor.putEntry(ENTRY_LAST_SERVER_ACTIVITY, String.valueOf(timeStamp));
    }

    /**
     * Used for getting the state if terms have been accepted in the app or not
     *
     * @return true if terms have been accepted, false otherwise
     */
    public boolean getTermsAccepted() {
        // A missing entry gives null, which Boolean.parseBoolean turns into false.
        return Boolean.parseBoolean(mReachProviderInteractor.getEntry(ENTRY_TERMS_ACCEPTED));
    }

    /**
     * Used for getting the state if thanks dialog has been displayed or not
     *
     * @return true if thanks has been displayed, false otherwise
     */
    public boolean getThanksDisplayed() {
        return Boolean.parseBoolean(mReachProviderInteractor.getEntry(ENTRY_THANKS_DISPLAYED));
    }

    /**
     * Used for retrieving the last point in time when we had contact with the server
     *
     * @param noDataStamp If no data exists in the settings database, return this stamp instead
     * @return The point in time we were last online, epoch timestamp format
     */
    public long getLastKnownServerActivityTime(long noDataStamp) {
        // The cached value is used only when it is positive. A stored 0 or negative stamp is read
        // from the provider again on every call.
        if (mLastKnownServerActivity > 0) {
            return mLastKnownServerActivity;
        } else {
            String dataEntry = mReachProviderInteractor.getEntry(ENTRY_LAST_SERVER_ACTIVITY);
            // A stored value that is not a valid long throws NumberFormatException.
            return dataEntry != null ? Long.parseLong(dataEntry) : noDataStamp;
        }
    }

    /**
     * Increment total posted data (size in bytes) in internal counter
     *
     * @param postedData added data in bytes
     */
    public void incrementTotalPostedData(int postedData) {
        // The current total is read from the provider each time. For example, a stored 1000 plus
        // 250 is written back as "1250".
        int totalPostedData = getTotalPostedData() + postedData;
        mReachProviderInteractor.putEntry(ENTRY_TOTAL_POSTED_DATA, String.valueOf(totalPostedData));
    }

    /**
     * Get how much this app has posted so far as data (using POSTs).
     * Not stored in memory, always looked up from the provider if called
     *
     * @return the sum of posted data in bytes
     */
    public int getTotalPostedData() {
        int totalPostedData = 0;
        String entry = mReachProviderInteractor.getEntry(ENTRY_TOTAL_POSTED_DATA);
        // No entry means nothing has been posted yet, so the total starts at 0. A non-numeric
        // entry throws NumberFormatException.
        if (entry != null)
            totalPostedData = Integer.parseInt(mReachProviderInteractor.getEntry(ENTRY_TOTAL_POSTED_DATA));
        return totalPostedData;
    }

    public String getDataStatistics() {
        return mReachProviderInteractor.getEntry(ENTRY_DATA_STATISTICS);
    }

    public void setDataStatistics(String stats) {
        mReachProviderInteractor.putEntry(ENTRY_DATA_STATISTICS, stats);
    }

    /**
     * Deletes every settings row, not only the keys named here, and forgets the cached server
     * activity time.
     */
    public void clearAll() {
        mReachProviderInteractor.clearAll();
        mLastKnownServerActivity = 0;
        Timber.d("clearAll(): Reach data cleared");
    }

    public void setLastPermissionsRevokedNotificationTime(long timeMillis) {
        String timeString = Long.toString(timeMillis);
        mReachProviderInteractor.putEntry(ENTRY_LAST_PERMISSION_NOTIFICATION, timeString);
    }

    public long getLastPermissionsRevokedNotificationTime() {
        String timeString = mReachProviderInteractor.getEntry(ENTRY_LAST_PERMISSION_NOTIFICATION);
        // A missing entry gives 0, as if no notification had been shown before.
        return timeString == null
                ? 0
                : Long.valueOf(timeString);
    }
}
