/*
 * Runs the app's long-lived background service, which turns local model changes, actions and
 * server messages into change requests for the shared ChangeRequestProcessor. onCreate first
 * checks login permissions. If they are missing, it posts a throttled notification and stops
 * itself. Otherwise it builds the model, wires its listeners, the roaming handling and the
 * processor's error handler, and registers the action and locale receivers. Incoming Cometh
 * messages are checked for a server timestamp under 30 s old and dispatched to a handler. The
 * handler reports back through the listener methods, which queue the resulting request. onDestroy
 * undoes the registrations, except when onCreate aborted.
 */
package se.melterel.reach.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import se.melterel.cometh.ComethMessage;
import se.melterel.reach.ReachApplication;
import se.melterel.reach.ReachCore;
import se.melterel.reach.data.DataUtils;
import se.melterel.reach.data.controller.ChangeRequest;
import se.melterel.reach.data.controller.ChangeRequestProcessor;
import se.melterel.reach.data.controller.MessageFactory;
import se.melterel.reach.data.model.AbstractModel;
import se.melterel.reach.data.model.ReachModel;
import se.melterel.reach.data.model.StatusModel;
import se.melterel.reach.incomingmessage.MessageHandlerFactory;
import se.melterel.reach.incomingmessage.api.MessageHandler;
import se.melterel.reach.net.RestClient;
import se.melterel.reach.provider.ReachSettings;
import se.melterel.reach.provider.ReachSettingsData;
import se.melterel.reach.util.PermissionManager;
import se.melterel.reach.util.ReachMetrics;
import se.melterel.reach.util.ReachTime;
import se.melterel.reach.util.ReachTimeUpdater;
import se.melterel.reach.util.RoamingManager;

import timber.log.Timber;

@SuppressLint("NewApi")
public class ReachService extends ComethService implements MessageHandler.MessageHandlerResponseListener {

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. This is the minimum gap between two
     * permissions-revoked notifications.
     */
    private static final long PERMISSION_NOTIFICATION_MIN_DELAY = 24 * 60 * 60 * 1000; // ms

    /**
     * All injected fields stay null until inject(this) runs in onCreate. Nothing may use them
     * before then.
     */
    @Inject
    ChangeRequestProcessor mChangeRequestProcessor;

    @Inject
    MessageFactory mMessageFactory;

    @Inject
    MessageHandlerFactory mMessageHandlerFactory;

    @Inject
    ReachTime mReachTime;

    @Inject
    ReachSettings mReachSettings;

    @Inject
    ReachSettingsData mReachSettingsData;

    @Inject
    RestClient mRestClient;

    @Inject
    RoamingManager mRoamingManager;

    @Inject
    ReachTimeUpdater mReachTimeUpdater;

    @Inject
    ReachCore mReachCore;

    @Inject
    ReachNotificationManager mReachNotificationManager;

    /**
     * Stays null when onCreate aborts for missing permissions. onDestroy relies on mServiceAborted
     * to avoid touching it.
     */
    private ReachModel mReachModel;
    private boolean mServiceAborted;
    private ActionReceiver mActionReceiver;
    private LocaleChangesReceiver mLocaleChangesReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        ((ReachApplication) getApplication()).getAppComponent().inject(this);

        // Check if permissions have been revoked
        if (!PermissionManager.checkLoginPermissions(this)) {
            Timber.w("onCreate(): Service restarted without required permissions. stopping self");
            // mServiceAborted is set so that onDestroy skips unregistering receivers that were
            // never registered.
            notifyPermissionsRevoked();
            mServiceAborted = true;
            stopSelf();
        } else {
            ReachMetrics.getInstance(getApplication()).trackReachServiceStart();
            long t0 = SystemClock.uptimeMillis();

            // Ensure we're starting with a proper activity time stamp
            updateServerActivityTimeStamp(mReachSettingsData.getLastKnownServerActivityTime(System.currentTimeMillis()));

            // Create model
            mReachModel = new ReachModel(this, mMessageFactory);
            // On regaining a network, the processor is restarted and a ping is queued with
            // shouldAlwaysSend true, so the server hears from the client straight away.
            mReachModel.getStatusModel().setConnectivityListener(
                new StatusModel.ConnectivityListener() {
                    @Override
                    public void onWentOnline(long timeSinceOfflineInMs) {
                        Timber.d("Network went ONLINE after " + timeSinceOfflineInMs/1000 + " s");
                        mChangeRequestProcessor.restart();
                        doAction("se.melterel.reach.PING", true);
                    }

                    @Override
                    public void onWentOffline(long timeSinceOnlineInMs) {
                        Timber.d("Network went OFFLINE after " + timeSinceOnlineInMs/1000 + " s");
                    }
                });
            mReachModel.addReachModelListener(new ReachModel.ReachModelListener() {
                @Override
                public void onModelChanged(AbstractModel model) {
                    // Every model change becomes an INTERNAL_CHANGE request whose command is
                    // derived from the model. Only StatusModel changes are forced through with
                    // shouldAlwaysSend.
                    ChangeRequest.Builder builder = new ChangeRequest.Builder(ChangeRequest.ChangeRequestType.INTERNAL_CHANGE);
                    builder.setModel(model);

                    if (model instanceof StatusModel) {
                        builder.setShouldAlwaysSend(true);
                    }

                    builder.setCommand(DataUtils.getActionForModel(model));
                    mChangeRequestProcessor.queueChangeRequest(builder.build());
                }

                @Override
                public void onCallStateChange(ComethMessage message) {
                    mChangeRequestProcessor.queueComethMessage(message);
                }

                @Override
                public void onMessageArrived(ComethMessage message) {
                    mChangeRequestProcessor.queueComethMessage(message);
                }
            });
            // The processor outlives the service; an earlier service's onDestroy stopped it.
            mChangeRequestProcessor.restart();
            // All three error paths log out through ReachCore. An invalid client also posts the
            // update notification after logging out.
            mChangeRequestProcessor.setErrorHandler(new ChangeRequestProcessor.ErrorHandler() {
                @Override
                public void onUnauthorized() {
                    ReachMetrics.getInstance(ReachService.this).trackLoggedOut("Unauthorized");
                    Timber.w("onUnauthorized(): Logging out");
                    logout();
                }

                @Override
                public void onInvalidClient() {
                    ReachMetrics.getInstance(ReachService.this).trackLoggedOut("Invalid version");
                    Timber.w("onClientVersionInvalid(): Logging out, firing update notification");
                    logout();
                    mReachNotificationManager.showUpdateNeeded();
                }

                @Override
                public void onStopRequested() {
                    ReachMetrics.getInstance(ReachService.this).trackLoggedOut("Stop service command");
                    Timber.w("onStopServiceCommand(): Logout");
                    logout();
                }
            });

            // Register a roaming listener, so that we always update roaming state
            ReachRoamingListener roamingListener = new ReachRoamingListener();
            // Applies the current roaming state once before the listener is attached, so data
            // permission is correct from the start. Any exception leaves it unapplied until the
            // status model reports a change.
            try {
                ConnectivityManager manager = (ConnectivityManager) this
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = manager.getActiveNetworkInfo();
                // No active network (null info) counts as not roaming, which allows data.
                roamingListener.onRoamingStateChanged(netInfo != null && netInfo.isRoaming());
            } catch (Exception e) {
                e.printStackTrace();
            }
            mReachModel.getStatusModel().setRoamingListener(roamingListener);

            // Set the current server time
            mReachTimeUpdater.updateServerTimeAsync();

            long t1 = SystemClock.uptimeMillis();
            Timber.d("onCreate(): " + (t1-t0) + " ms");

            // Register receivers, listeners
            mActionReceiver = new ActionReceiver();
            // Only intents sent through LocalBroadcastManager within this process reach this
            // receiver. System-wide broadcasts with the same action do not.
            LocalBroadcastManager.getInstance(this).registerReceiver(mActionReceiver, new IntentFilter("se.melterel.reach.DO_ACTION"));
            mLocaleChangesReceiver = new LocaleChangesReceiver();
            registerReceiver(mLocaleChangesReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        }
    }

    @Override
    public void onDestroy() {
        // Do early return if service was terminated and had no receivers/listeners registered
        if (mServiceAborted) {
            super.onDestroy();
        } else {
            // Unregistering both receivers here is required. unregisterReceiver throws
            // IllegalArgumentException for a receiver that is not registered, which is why the
            // aborted path skips all of this.
            long startTime = System.currentTimeMillis();
            Timber.d("onDestroy(): Unregistering receivers, listeners");
            ReachMetrics.getInstance(getApplication()).trackReachServiceStop();
            mReachModel.onDestroy();
            mChangeRequestProcessor.stop();
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mActionReceiver);
            unregisterReceiver(mLocaleChangesReceiver);
            Timber.d("everything cleaned up in ReachService, took "
                    + (System.currentTimeMillis() - startTime) + " ms");
            super.onDestroy();
        }
    }

    /**
     * Notifies user about permissions being revoked
     */
    private void notifyPermissionsRevoked() {
        // Zero means no notification was ever recorded. Because the time is stored whenever one is
        // shown, the metrics event fires only before the first one. Example: last shown 3 h ago is
        // 10,800,000 ms, below 86,400,000, so nothing is shown. With 0, the difference is the
        // whole current time, so the notification is shown.
        long lastNotification = mReachSettingsData.getLastPermissionsRevokedNotificationTime();
        // If no notification has been shown, track this as an event
        if (lastNotification == 0) {
            ReachMetrics.getInstance(this).trackPermissionsRevoked();
        }

        if (System.currentTimeMillis() - lastNotification > PERMISSION_NOTIFICATION_MIN_DELAY) {
            mReachSettingsData.setLastPermissionsRevokedNotificationTime(System.currentTimeMillis());
            mReachNotificationManager.showPermissionsRevoked();
        }
    }

    /**
     * Requests an action.
     *
     * @param action The action to perform
     *
     * @param shouldAlwaysSend Whether this command must be sent regardless of other states
     */
    public void doAction(String action, boolean shouldAlwaysSend) {
        Timber.d("doAction(): " + action);
        // The model attached to the request is the one ReachModel maps to the action string. The
        // request is processed asynchronously by the shared processor.
        ChangeRequest.Builder builder = new ChangeRequest.Builder(ChangeRequest.ChangeRequestType.INTERNAL_CHANGE)
                .setShouldAlwaysSend(shouldAlwaysSend)
                .setCommand(action)
                .setModel(mReachModel.getModelForAction(action));

        mChangeRequestProcessor.queueChangeRequest(builder.build());
    }

    @Override
    public void onReceivedComethMessage(final ComethMessage incoming) {
        // The activity time and the metrics are recorded for every message, before the timestamp
        // check and even when the message is then rejected.
        updateServerActivityTimeStamp(System.currentTimeMillis());
        logIncomingAction(incoming.getAction());
        if (isValidTimeStamp(incoming.getTimestamp())) {
            // The factory picks a handler for the message. The handler answers through one of the
            // three listener callbacks below.
            MessageHandler incomingMessageHandler = mMessageHandlerFactory
                    .get(incoming);
            incomingMessageHandler.handleMessage(incoming, this);
        } else {
            Timber.w("Invalid timestamp from message, taking no action");
        }
    }

    /**
     * Handled-without-changes and failed outcomes need no further work here.
     */
    @Override
    public void onMessageHandled() {
    };

    @Override
    public void onMessageHandledWithChangeRequest(ChangeRequest changeRequest) {
        ChangeRequest request = changeRequest;

        // If no model was present, let the Reach model provide one for the command
        if (request.getModel() == null) {
            // Rebuilds the request from a builder copy because the request itself is not modified
            // in place.
            ChangeRequest.Builder builder = request.newBuilder();
            builder.setModel(mReachModel.getModelForAction(request.getCommand()));
            request = builder.build();
        }

        mChangeRequestProcessor.queueChangeRequest(request);
    };
    @Override
    public void onMessageHandledFailed() {};

    private void logIncomingAction(String action) {
        ReachMetrics.getInstance(this).trackCommandReceived(action);
        Timber.d("[INCOMING/SERVER]: Action is " + action);
        Timber.i(">> " + DataUtils.getDisplayNameForAction(action) + " <<");
    }

    private void updateServerActivityTimeStamp(long timeStamp) {
        mReachSettingsData.setLastKnownServerActivityTime(timeStamp);
    }

    /**
     * Ensure that the message we got was made less than 30s ago, in the server time
     */
    private boolean isValidTimeStamp(long messagetimeStamp) {
        // Example: server time 100,000 with message 75,000 gives 25,000, which is valid. A message
        // at 65,000 gives 35,000 and is rejected. A timestamp ahead of server time gives a
        // negative age and passes.
        long currentServerTime = mReachTime.getCurrentServerTime();
        long timeSinceRequest = currentServerTime - messagetimeStamp;
        Timber.d("Request was made " + timeSinceRequest + "ms ago.");
        return timeSinceRequest < 30 * 1000;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY makes the system recreate the service after it is killed. onCreate then
        // re-runs the permission check, which is the restart case logged there.
        return START_STICKY;
    }

    @Override
    protected void onStopServiceCommandFromPoll() {
        Timber.d("onStopService()");
        logout();
    }

    @Override
    protected void onStartServiceCommandFromPoll() {
        Timber.d("onStartService()");
    }

    /**
     * Logging out is delegated to ReachCore. Nothing in this method stops the service.
     */
    private void logout() {
        Timber.i("[MAIN SERVICE] Logout requested");
        mReachCore.logout();
    }

    private class ReachRoamingListener implements StatusModel.RoamingListener {
        @Override
        public void onRoamingStateChanged(boolean isRoaming) {
            Timber.d("Network roaming state changed to " + isRoaming);

            // The setting is read on every state change, so a changed preference applies at the
            // next roaming change.
            boolean allowDataWhenRoaming = mReachSettings.getAllowDataWhenRoaming();

            if (isRoaming && !allowDataWhenRoaming) {
                Timber.d("Data is not allowed while roaming");
                mRoamingManager.disallowData();
            } else {
                mRoamingManager.allowData();
            }
        }
    }

    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with no or empty "action" are ignored. "always" defaults to true when
            // absent.
            String action = intent.getStringExtra("action");
            Timber.d("received %1$s via doaction intent", action);

            boolean shouldAlwaysSend = intent.getBooleanExtra("always",
                    true);

            if (!TextUtils.isEmpty(action)) {
                doAction(action, shouldAlwaysSend);
            }
        }

    }

    private class LocaleChangesReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Locale has changed - send a locale update request to server
            Call<String> call = mRestClient.updateLocale();
            // The server's response is only logged on success. Failures are dropped without retry.
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response != null && response.isSuccessful()) {
                        Timber.d("Locale updated successfully");
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                }
            });
        }

    }

}
