package se.melterel.reach;

import se.melterel.reach.configuration.ComethSettings;
import se.melterel.reach.provider.ReachSettings;

/**
 * Loads and saves the persistent User.
 * Translates User to and from the various settings objects.
 */
public class UserPersister {

    private ReachSettings mReachSettings;
    private ComethSettings mComethSettings;

    public UserPersister(final ReachSettings reachSettings, final ComethSettings comethSettings) {
        mReachSettings = reachSettings;
        mComethSettings = comethSettings;
    }

    /**
     * User id and token go to ReachSettings, cloud and device id to ComethSettings. All four are
     * written, so a logged-out user saves empty id and token.
     */
    public void saveUser(final User user) {
        mReachSettings.setUserId(user.getUserId());
        mReachSettings.setAuthToken(user.getAccessToken());
        mComethSettings.setCloudId(user.getCloudId());
        mComethSettings.setDeviceId(user.getDeviceId());
    }

    public User loadUser() {
        // Starts from the empty default user, then overwrites each field with whatever the
        // settings return.
        User user = new User();
        user.setUserId(mReachSettings.getUserId());
        user.setAccessToken(mReachSettings.getAuthToken());
        user.setCloudId(mComethSettings.getCloudId());
        user.setDeviceId(mComethSettings.getDeviceId());
        return user;
    }
}
