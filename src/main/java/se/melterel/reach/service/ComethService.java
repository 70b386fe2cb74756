/*
 * Base class for a started Android service that owns one ComethPollManager and passes poll
 * commands on to subclasses. onCreate injects the dependencies and then builds the manager with a
 * listener. The listener sends the STOP_SERVICE and START_SERVICE actions to two abstract hooks
 * and every other message to onReceivedComethMessage. Each onStartCommand starts polling only when
 * the user has a cloud id, and onDestroy tears the manager down.
 */
package se.melterel.reach.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import javax.inject.Inject;

import se.melterel.cometh.ComethMessage;
import se.melterel.reach.ReachApplication;
import se.melterel.reach.User;
import se.melterel.reach.configuration.ComethSettings;
import se.melterel.reach.poll.ComethPoll;
import se.melterel.reach.poll.ComethPollManager;
import se.melterel.reach.poll.PollClient;
import se.melterel.reach.provider.ReachSettingsData;
import se.melterel.reach.util.RoamingManager;

import timber.log.Timber;

public abstract class ComethService extends Service {
    private static final String TAG = ComethService.class.getSimpleName();

    // Key for Power Manager wake lock
    private static final String WAKELOCK_KEY = "REACH_LIB";

    @Inject
    User mUser;

    @Inject
    PollClient mPollClient;

    @Inject
    ReachSettingsData mReachSettingsData;

    @Inject
    ComethSettings mComethSettings;

    @Inject
    RoamingManager mRoamingManager;

    private ComethPollManager mPollManager;

    @Override
    public void onCreate() {
        super.onCreate();
        ((ReachApplication) getApplication()).getAppComponent().inject(this);

        // Injection on the line above must come first, because the manager is built from the
        // injected poll client, settings data and roaming manager.
        Timber.d("onCreate(): Creating client and message queue");
        if (mPollManager == null) {
            mPollManager = new ComethPollManager(this, mPollClient, mReachSettingsData, mRoamingManager);
            mPollManager.setCommandListener(new ComethPollManager.CommandListener() {
                @Override
                public void onCommand(ComethMessage message) {
                    // STOP_SERVICE is matched ignoring case, but START_SERVICE below is matched
                    // exactly, so "se.melterel.cometh.start_service" would go to
                    // onReceivedComethMessage.
                    if ("se.melterel.cometh.STOP_SERVICE".equalsIgnoreCase(message.getAction())) {
                        Timber.d("Got " + message.getAction() + " action form poll.");
                        onStopServiceCommandFromPoll();
                    } else if ("se.melterel.cometh.START_SERVICE".equals(message.getAction())) {
                        Timber.d("Got " + message.getAction() + " action from poll.");
                        onStartServiceCommandFromPoll();
                    } else
                        onReceivedComethMessage(message);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        long startTime = System.currentTimeMillis();
        Timber.d("onDestroy(): Halting poll manager and message handler");

        if (mPollManager != null) {
            mPollManager.destroy();
        }

        Timber.d("Everything cleaned up in ComethService, took " + (System.currentTimeMillis() - startTime) + " ms");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Read only for the log line. Polling is started below whatever this value is.
        boolean isPollRunning = mPollManager != null && mPollManager.running();
        String uptimeDesc = ComethPoll.getPollUptimeString();

        Timber.d("onStartCommand(): Poll running: " + (isPollRunning ? "YES" : "NO") + " (Uptime: " + uptimeDesc + ")");

        // Without a cloud id nothing is started here, but the service still returns START_STICKY
        // and stays alive.
        if (mUser.getCloudId() != null)
            mPollManager.start();

        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service runs only through startService.
        return null;
    }

    public abstract void onReceivedComethMessage(ComethMessage message);

    protected abstract void onStopServiceCommandFromPoll();

    protected abstract void onStartServiceCommandFromPoll();
}
