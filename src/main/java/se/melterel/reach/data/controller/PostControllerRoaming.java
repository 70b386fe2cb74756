package se.melterel.reach.data.controller;

import se.melterel.reach.provider.ReachSettingsData;
import se.melterel.reach.util.NetworkManager;
import se.melterel.reach.util.RoamingManager;

/**
 * Allows a post while a network is connected and RoamingManager allows data (it disallows it while
 * roaming with roaming data turned off).
 */
public class PostControllerRoaming implements PostController {

    private ReachSettingsData mReachSettingsData;
    private NetworkManager mNetworkManager;
    private RoamingManager mRoamingManager;

    public PostControllerRoaming(ReachSettingsData reachSettingsData, NetworkManager networkManager, RoamingManager roamingManager) {
        mReachSettingsData = reachSettingsData;
        mNetworkManager = networkManager;
        mRoamingManager = roamingManager;
    }

    @Override
    public boolean isPostAllowed(String url) {
        return mNetworkManager.networkAvailable() && mRoamingManager.isDataAllowed();
    }
}
