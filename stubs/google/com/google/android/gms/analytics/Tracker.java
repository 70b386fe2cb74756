/*
 * Stand-in for com.google.android.gms.analytics.Tracker (play-services-analytics, served only as
 * a shell without its implementation). Hits are logged, never sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> mParams = new HashMap<>();

    Tracker() {
    }

    public synchronized void set(String key, String value) {
        mParams.put(key, value);
    }

    public void setAppVersion(String version) {
        set("&av", version);
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(mParams);
        hit.putAll(params);
        Log.v(GoogleAnalytics.TAG, "hit " + hit);
    }
}
