package se.melterel.reach.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkManager {
    private ConnectivityManager mConnectivityManager;

    public NetworkManager(Context context) {
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * False when there is no active network (null) or it is not connected.
     */
    public boolean networkAvailable() {
        NetworkInfo ni = mConnectivityManager.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    public boolean isWifiConnected() {
        NetworkInfo wifi = null;
        // API 21+ scans all networks and takes the first of Wi-Fi type, passing over a network
        // that has gone before its info was read. Older versions query by type. Null counts as
        // not connected.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            wifi = getWifiInfoLegacy();
        } else {
            wifi = getWifiInfo();
        }
        return wifi != null && wifi.isConnected();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private NetworkInfo getWifiInfo() {
        Network[] networks = mConnectivityManager.getAllNetworks();

        for (Network network : networks) {
            NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(network);
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return networkInfo;
            }
        }
        return null;
    }

    private NetworkInfo getWifiInfoLegacy() {
        return mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }
}
