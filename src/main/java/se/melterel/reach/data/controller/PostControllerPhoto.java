package se.melterel.reach.data.controller;

import se.melterel.reach.provider.ReachSettings;
import se.melterel.reach.util.NetworkManager;

/**
 * Allows posting photos as the photo setting says: ALWAYS on any network, WIFI_ONLY on Wi-Fi,
 * OFF never.
 */
public class PostControllerPhoto implements PostController {

    private ReachSettings mReachSettings;
    private NetworkManager mNetworkManager;

    public PostControllerPhoto(ReachSettings reachSettings, NetworkManager networkManager) {
        mReachSettings = reachSettings;
        mNetworkManager = networkManager;
    }

    @Override
    public boolean isPostAllowed(String url) {
        switch (mReachSettings.getAllowPhotos()) {
            case ALWAYS:
                return mNetworkManager.networkAvailable();
            case WIFI_ONLY:
                return mNetworkManager.isWifiConnected();
            default:
                return false;
        }
    }
}
