/*
 * Checks the two post controllers' rules against networks set up on Robolectric's
 * ConnectivityManager shadow. The photo test tries each photo setting on Wi-Fi, on mobile and with
 * no network against a table of expected answers. The roaming test shows that posts need both a
 * network and data allowed by the RoamingManager. The network helper clears all networks and
 * leaves at most one, which it makes active.
 */
package se.melterel.reach.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static se.melterel.reach.ReachTestSupport.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import se.melterel.reach.MessageTypes;
import se.melterel.reach.data.controller.PostControllerPhoto;
import se.melterel.reach.data.controller.PostControllerRoaming;
import se.melterel.reach.module.AppComponent;
import se.melterel.reach.provider.ReachSettings;
import se.melterel.reach.util.RoamingManager;

@RunWith(RobolectricTestRunner.class)
public class PostControllerTest {
    /**
     * Stands for no network and is not one of ConnectivityManager's types.
     */
    private static final int NONE = -1;

    @Test
    public void photosArePostedAsThePhotoSettingSaysForTheNetwork() {
        ReachSettings settings = app().getAppComponent().reachSettings();
        PostControllerPhoto photo = app().getAppComponent().photoFeatureController();
        int[] networks = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, NONE};
        // Rows ALWAYS, WIFI_ONLY, OFF; columns Wi-Fi, mobile, no network.
        boolean[][] allowed = {{true, true, false}, {true, false, false}, {false, false, false}};
        for (int n = 0; n < networks.length; n++) {
            network(networks[n]);
            if (n == 0) {
                // A network that has gone before its info is read comes first in the list.
                shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
                        .addNetwork(ShadowNetwork.newInstance(1), null);
            }
            settings.setAllowPhotosAlways();
            assertEquals("always, network " + n, allowed[0][n], photo.isPostAllowed(MessageTypes.PHOTOS_POST));
            settings.setAllowPhotosWifiOnly();
            assertEquals("Wi-Fi only, network " + n, allowed[1][n], photo.isPostAllowed(MessageTypes.PHOTOS_POST));
            settings.setAllowPhotosNever();
            assertEquals("off, network " + n, allowed[2][n], photo.isPostAllowed(MessageTypes.PHOTOS_POST));
        }
    }

    @Test
    public void postsNeedANetworkAndDataAllowedByTheRoamingManager() {
        AppComponent component = app().getAppComponent();
        RoamingManager roamingManager = component.roamingManager();
        // Built here from the component's parts rather than taken from the component.
        PostControllerRoaming roaming = new PostControllerRoaming(component.reachData(), component.networkManager(), roamingManager);
        network(ConnectivityManager.TYPE_MOBILE);
        roamingManager.allowData();
        assertEquals(true, roaming.isPostAllowed(MessageTypes.PONG));
        roamingManager.disallowData();
        assertEquals(false, roaming.isPostAllowed(MessageTypes.PONG));
        roamingManager.allowData();
        // Data is allowed again, so only the missing network refuses the post.
        network(NONE);
        assertEquals(false, roaming.isPostAllowed(MessageTypes.PONG));
    }

    /** Makes the network of the type (or none) the only and active one. */
    private static void network(int type) {
        ShadowConnectivityManager manager = shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE));
        // Removes the networks from earlier calls, so the new one is the only one.
        manager.clearAllNetworks();
        NetworkInfo info = null;
        if (type != NONE) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
            // The id is the type plus 100: 101 for Wi-Fi and 100 for mobile, clear of the id 1
            // used above.
            manager.addNetwork(ShadowNetwork.newInstance(type + 100), info);
        }
        // With NONE the active network info is null.
        manager.setActiveNetworkInfo(info);
    }
}
