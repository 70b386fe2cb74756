/*
 * Boot-time broadcast receiver. On each broadcast it injects the User from the application
 * component and starts the Cometh service through ComethUtils, but only when that user is logged
 * in.
 */
package se.melterel.reach.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

import se.melterel.reach.ReachApplication;
import se.melterel.reach.User;
import se.melterel.reach.util.ComethUtils;

import timber.log.Timber;

public class ReachBootupReceiver extends BroadcastReceiver {
    private static final String TAG = ReachBootupReceiver.class.getSimpleName();

    @Inject
    User mUser;

    @Override
    public void onReceive(Context context, Intent intent) {
        ((ReachApplication) context.getApplicationContext()).getAppComponent().inject(this);

        // Injection on the line before must run first, or mUser would still be null here.
        if (mUser.isLoggedIn()) {
            ComethUtils.startService(context);
        } else {
            Timber.d("Not logged in, ignoring on boot start command");
        }
    }
}
