/*
 * Reacts to a Firebase token refresh. It saves the new token as the user's cloud id and, for a
 * logged-in user, reports the device to the server on a background thread. The token is set on the
 * injected User and saved through UserPersister before the upload thread starts. DeviceUpdateTask
 * makes up to three attempts, waiting longer after each failure.
 */
package se.melterel.reach.service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.IOException;

import javax.inject.Inject;

import se.melterel.reach.ReachApplication;
import se.melterel.reach.User;
import se.melterel.reach.UserPersister;
import se.melterel.reach.net.RestClient;

import timber.log.Timber;

public class ReachInstanceListenerService extends FirebaseInstanceIdService {

    @Inject
    User mUser;

    @Inject
    UserPersister mUserPersister;

    @Inject
    RestClient mRestClient;

    @Override
    public void onCreate() {
        // The @Inject fields are filled after super.onCreate, so onTokenRefresh can rely on them
        // being set.
        super.onCreate();
        ((ReachApplication) getApplication()).getAppComponent().inject(this);
    }

    @Override
    public void onTokenRefresh() {
        String token = getRefreshedToken();
        updateUser(token);
        updateWithServer();
    }

    private void updateWithServer() {
        if (mUser.isLoggedIn()) {
            // A new thread is used because execute() below blocks until the server answers, and
            // the retry loop sleeps between attempts.
            new Thread(new DeviceUpdateTask(mRestClient)).start();
        }
    }

    private void updateUser(String token) {
        mUser.setCloudId(token);
        mUserPersister.saveUser(mUser);
    }

    private String getRefreshedToken() {
        String token = FirebaseInstanceId.getInstance().getToken();
        Timber.d("Token refreshed");
        return token;
    }

    /**
     * Calls updateDevice until a response reports success or three attempts have failed. Both an
     * unsuccessful response and an IOException count as a failure, and after the last one the task
     * just ends.
     */
    private static class DeviceUpdateTask implements Runnable {
        private static final String TAG = DeviceUpdateTask.class.getSimpleName();
        private static final int MAX_ATTEMPTS = 3;
        private static final long BASE_DELAY = 2000;
        private RestClient mRestClient;

        public DeviceUpdateTask(RestClient restClient) {
            mRestClient = restClient;
        }

        @Override
        public void run() {
            // The wait doubles after each failed attempt: 2000 ms after attempt 1 and 4000 ms
            // after attempt 2, so at most 6000 ms are spent sleeping.
            long delay = BASE_DELAY;
            // We have 3 attempts before actually giving up
            for (int attempt = 1; attempt <= MAX_ATTEMPTS; attempt++) {
                try {
                    if (mRestClient.updateDevice().execute().isSuccessful()) {
                        Timber.d("run(): Device successfully updated");
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Timber.d("run(): Device update failed");
                // No sleep follows the third attempt, because the loop ends there. An interrupted
                // sleep goes straight on to the next attempt.
                if (attempt < MAX_ATTEMPTS) {
                    Timber.d("run(): Retrying (" + attempt + ") device update in " + delay + " ms");
                    // Lets take a little nap before next try
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        // Ignored
                    }
                    // Exponential back-off
                    delay *= 2;
                }
            }
        }
    }
}
