package se.melterel.reach;

import android.text.TextUtils;

public class User {
    private String mUserId;
    private String mAccessToken;
    private String mDeviceId;
    private String mCloudId;

    public User(final String userId,
                final String accessToken,
                final String deviceId,
                final String cloudId,
                final boolean isLoggedIn) {
        // Only the four ids are stored; the isLoggedIn argument is not kept.
        mUserId = userId;
        mAccessToken = accessToken;
        mDeviceId = deviceId;
        mCloudId = cloudId;
    }

    public User() {
        // Empty strings keep the getters non-null and make isLoggedIn() false.
        mUserId = "";
        mAccessToken = "";
        mDeviceId = "";
        mCloudId = "";
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(final String userId) {
        mUserId = userId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(final String accessToken) {
        mAccessToken = accessToken;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(final String deviceId) {
        mDeviceId = deviceId;
    }

    public String getCloudId() {
        return mCloudId;
    }

    public void setCloudId(final String cloudId) {
        mCloudId = cloudId;
    }

    /**
     * This method returns true when a user should be recognized as logged in.
     * This is when the user id and an access token exist.
     */
    public boolean isLoggedIn() {
        // TextUtils.isEmpty treats null and "" alike, so either missing value means logged out.
        return !TextUtils.isEmpty(mUserId) && !TextUtils.isEmpty(mAccessToken);
    }

    /**
     * Wipe the critical information from this object, but does not save this change.
     * Apply {@link UserPersister#saveUser(User)} after calling this method.
     */
    public void logout() {
        // Device id and cloud id are kept and survive the next saveUser.
        mUserId = "";
        mAccessToken = "";
    }
}
