/*
 * Tests, under Robolectric, that a push message, a boot broadcast and a token refresh each do
 * their job without an activity. Each test drives the entry point directly: it builds the listener
 * service and calls its callback, or sends the broadcast through the application and runs the main
 * looper. Service starts are checked against the ShadowApplication's record of started services.
 * The token test also checks the in-memory user, the persisted user and the device record on a
 * replacement backend.
 */
package se.melterel.reach.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static se.melterel.reach.ReachTestSupport.app;
import static se.melterel.reach.ReachTestSupport.await;

import android.content.Intent;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;
import java.util.Collections;

import se.melterel.reach.ReachTestSupport;
import se.melterel.reach.User;
import se.melterel.reach.backend.ReplacementBackend;

/** The jobs that wake the app without a screen: a push message, a token refresh, the phone's boot. */
@RunWith(RobolectricTestRunner.class)
public class PushAndBootTest {

    @Test
    public void onlyAStartServicePushStartsTheService() {
        ShadowApplication shadowApp = shadowOf(app());
        ReachGCMListenerService gcm = Robolectric.buildService(ReachGCMListenerService.class).create().get();
        // None of these four messages may start anything: a null message, one with no data, one
        // whose action is STOP_SERVICE, and one that carries START_SERVICE under a key other than
        // "action".
        gcm.onMessageReceived(null);
        gcm.onMessageReceived(new RemoteMessage("sender", null));
        gcm.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("action", "se.melterel.cometh.STOP_SERVICE")));
        gcm.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("other", "se.melterel.cometh.START_SERVICE")));
        // The ShadowApplication gives null here because no service start has been recorded so far.
        assertNull(shadowApp.getNextStartedService());

        // Only the key "action" holding the START_SERVICE string starts a service, and the started
        // component must be ReachService.
        gcm.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("action", "se.melterel.cometh.START_SERVICE")));
        assertEquals(ReachService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bootStartsTheServiceOnlyForALoggedInUser() {
        ShadowApplication shadowApp = shadowOf(app());
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper runs the boot receivers before the assertion; without it the
        // check could pass only because nothing had run yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowApp.getNextStartedService());

        // With a user id and access token set on the app's user, the same broadcast now starts
        // ReachService.
        User user = app().getAppComponent().user();
        user.setUserId("user-1");
        user.setAccessToken("token-1");
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ReachService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void refreshedTokenIsSavedAndReachesTheServerAfterAFailedTry() throws Exception {
        ReplacementBackend backend = ReachTestSupport.startBackend();
        try {
            // The backend is stopped in the finally block, so its server is shut down even when an
            // assertion fails.
            final User user = ReachTestSupport.signIn(backend, "token@example.com");
            final String deviceId = user.getDeviceId();
            String accessToken = user.getAccessToken();
            // The server refuses the first try: the user's token is not the one it gave.
            user.setAccessToken("not-the-servers");
            // nanoTime makes the token differ on each run, so the check on the server's device
            // cannot match a value left from an earlier run.
            final String token = "refreshed-" + System.nanoTime();
            FirebaseInstanceId.getInstance().setToken(token);
            // onTokenRefresh picks up the token set on the FirebaseInstanceId just above.
            Robolectric.buildService(ReachInstanceListenerService.class).create().get().onTokenRefresh();

            assertEquals(token, user.getCloudId());
            // The token must reach both the in-memory user and the stored user, and this happens
            // before the request reaches the server.
            assertEquals(token, app().getAppComponent().userPersister().loadUser().getCloudId());
            // The real access token goes back only once the update thread is sleeping before a
            // retry, so the first try is sure to have used the refused token.
            await("the first try to fail", () -> retryWaiting());
            user.setAccessToken(accessToken);
            await("the retry to reach the server", () -> backend.device(deviceId).contains("\"cloudId\":\"" + token + "\""));
        } finally {
            backend.stop();
        }
    }

    /** Whether the device update's thread sleeps before its next try. */
    private static boolean retryWaiting() {
        // Scans every live thread's stack. A thread counts when its top frame is in a method whose
        // name starts with "sleep" and some frame names DeviceUpdateTask.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            if (stack.length > 1 && stack[0].getMethodName().startsWith("sleep")
                    && Arrays.toString(stack).contains("DeviceUpdateTask")) {
                return true;
            }
        }
        return false;
    }
}
