/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (firebase-iid), which is not
 * served here. It only gives ReachInstanceListenerService its base class and the onTokenRefresh
 * hook; no token service calls it, a host or test does.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
