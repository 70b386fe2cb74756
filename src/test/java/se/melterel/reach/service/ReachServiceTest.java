/*
 * Tests ReachService end to end against a replacement backend that setUp starts fresh for each
 * test. start() grants login permissions and signs in once per test, then starts a service and
 * keeps its controller. A second call reuses the same user. Tests queue commands on the backend
 * for the user's device and wait for the device's replies. The replies are counted as substrings
 * of the backend's message log for that device. tearDown destroys every service still held and
 * then stops the backend.
 */
package se.melterel.reach.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.melterel.reach.ReachTestSupport.app;
import static se.melterel.reach.ReachTestSupport.await;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import se.melterel.reach.ReachCore;
import se.melterel.reach.ReachTestSupport;
import se.melterel.reach.User;
import se.melterel.reach.backend.ReplacementBackend;
import se.melterel.reach.provider.ReachSettingsData;

/** ReachService's life: polling and answering, revoked permissions, logout from the poll, locale, connectivity. */
@RunWith(RobolectricTestRunner.class)
public class ReachServiceTest {
    /**
     * The substring that marks a PONG in the backend's message text for the device.
     */
    private static final String PONG = "\"action\":\"se.melterel.reach.PONG\"";

    private ReplacementBackend mBackend;
    private User mUser;
    /**
     * Holds every controller that start() created, so tearDown can destroy the services still
     * running even when a test fails midway.
     */
    private final List<ServiceController<ReachService>> mServices = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        mBackend = ReachTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        for (ServiceController<ReachService> service : mServices) {
            service.destroy();
        }
        mBackend.stop();
    }

    private void start() throws Exception {
        // JUnit makes a new instance for each test method, so mUser is null only on a test's first
        // start().
        if (mUser == null) {
            ReachTestSupport.grantLoginPermissions();
            mUser = ReachTestSupport.signIn(mBackend, "life@example.com");
        }
        ServiceController<ReachService> service = ReachTestSupport.startService();
        mServices.add(service);
    }

    private int count(String what) {
        String messages = mBackend.messages(mUser.getDeviceId());
        // Splitting with limit -1 keeps trailing empty pieces, so the count is pieces minus one
        // even when the text ends with a match. For example, "aPbP" split on "P" gives
        // ["a","b",""], which counts 2; without -1 it gives ["a","b"], which counts 1.
        // Pattern.quote makes the quotes and dots literal.
        return messages.split(Pattern.quote(what), -1).length - 1;
    }

    @Test
    public void pollsAndAnswersAQueuedPingAlsoAfterTheServiceWasDestroyedAndStartedAgain() throws Exception {
        start();
        mBackend.queue(mUser.getDeviceId(), "se.melterel.reach.PING", null);
        await("PONG", () -> count(PONG) == 1);
        // remove(0) takes the destroyed controller out of the list, so tearDown does not destroy
        // it a second time.
        mServices.remove(0).destroy();
        // The server still holds the cancelled poll and would hand the next command to it, until
        // its hold (2 s) runs out.
        Thread.sleep(2500);
        start();
        mBackend.queue(mUser.getDeviceId(), "se.melterel.reach.PING", null);
        // The count is over the device's whole message log, so after the restart the total must
        // reach 2.
        await("PONG after the restart", () -> count(PONG) == 2);
    }

    @Test
    public void withoutPermissionsStopsAndNotifiesAtMostOnceADay() throws Exception {
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        ReachSettingsData data = app().getAppComponent().reachData();
        // First start: shown; again within the day: not; once a day has passed: shown again.
        boolean[] shown = {true, false, true};
        for (int i = 0; i < shown.length; i++) {
            if (i == 2) {
                // On the third start, the last notification time is moved back 25 h (90,000,000
                // ms), which is more than a day, so the notification must appear again.
                data.setLastPermissionsRevokedNotificationTime(System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
            }
            // Clearing the notifications first means the check below sees only what this start
            // posted.
            notifications.cancelAll();
            ServiceController<ReachService> service = ReachTestSupport.startService();
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            // The check is made on the notification posted under id 2007.
            assertEquals("start " + i, shown[i], shadowOf(notifications).getNotification(2007) != null);
            service.destroy();
        }
    }

    @Test
    public void startServiceFromThePollChangesNothingAndStopServiceLogsOut() throws Exception {
        start();
        final List<Intent> logouts = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                logouts.add(intent);
            }
        };
        LocalBroadcastManager.getInstance(app()).registerReceiver(receiver, new IntentFilter(ReachCore.LOGOUT_ACTION));
        // The device is marked preferred first, so the later checks show that START_SERVICE keeps
        // this flag and STOP_SERVICE clears it.
        app().getAppComponent().restClient().setPreferredDevice().execute();
        assertTrue(mBackend.device(mUser.getDeviceId()).contains("\"preferred\":true"));

        mBackend.queue(mUser.getDeviceId(), "se.melterel.cometh.START_SERVICE", null);
        mBackend.queue(mUser.getDeviceId(), "se.melterel.reach.PING", null);
        // The PING is queued after START_SERVICE, and the test waits for its PONG before checking
        // that nothing changed.
        await("PONG", () -> count(PONG) == 1);
        assertTrue(mUser.isLoggedIn());
        assertTrue(mBackend.device(mUser.getDeviceId()).contains("\"preferred\":true"));
        assertNull(shadowOf(app()).getNextStoppedService());
        assertTrue(logouts.isEmpty());

        mBackend.queue(mUser.getDeviceId(), "se.melterel.cometh.STOP_SERVICE", null);
        // A STOP_SERVICE command from the poll must send the logout broadcast, set preferred to
        // false on the server, stop ReachService and log out both the in-memory and the stored
        // user.
        await("logout broadcast", () -> logouts.size() == 1);
        assertTrue(mBackend.device(mUser.getDeviceId()).contains("\"preferred\":false"));
        assertEquals(ReachService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertFalse(mUser.isLoggedIn());
        assertFalse(app().getAppComponent().userPersister().loadUser().isLoggedIn());
        // The receiver is registered on LocalBroadcastManager, so it has to be unregistered from
        // the same manager.
        LocalBroadcastManager.getInstance(app()).unregisterReceiver(receiver);
    }

    @Test
    public void localeChangeUpdatesTheServersDevice() throws Exception {
        start();
        // Locale.setDefault changes the whole JVM, so the old default is put back in the finally
        // block for the tests that follow.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("sv", "SE"));
            app().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            // The server's device record must show the new locale in language_country form.
            await("locale on the server", () -> mBackend.device(mUser.getDeviceId()).contains("\"locale\":\"sv_SE\""));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void goingOfflineAndOnlineAgainPostsAPing() throws Exception {
        start();
        String ping = "\"action\":\"se.melterel.reach.PING\"";
        // Wifi coming up makes wifi the active network and must post exactly one PING.
        connectivity(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        await("PING", () -> count(ping) == 1);
        // The mobile network going after wifi has come up leaves the phone online.
        connectivity(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
        // Wifi reports connected while the phone is already online, and this must not post a PING.
        connectivity(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        connectivity(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        // Only a real offline-to-online step, wifi going down and coming back, posts the second
        // PING.
        connectivity(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        await("second PING", () -> count(ping) >= 2);
        // The extra second gives any surplus PING from the repeated broadcasts time to arrive; the
        // count must then still be exactly 2.
        Thread.sleep(1000);
        assertEquals(2, count(ping));
    }

    /** Broadcasts the network's new state; a wifi network is the active one while it is connected. */
    private static void connectivity(int type, NetworkInfo.State state) {
        // The detailed state follows the plain state. The subtype is 0 and the network is marked
        // available.
        NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, state);
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only wifi events change the active network: a connected wifi becomes active and a
        // disconnected one leaves none. Mobile events leave the active network as it was.
        if (type == ConnectivityManager.TYPE_WIFI) {
            shadowOf(manager).setActiveNetworkInfo(state == NetworkInfo.State.CONNECTED ? info : null);
        }
        // Receivers get the changed network through EXTRA_NETWORK_INFO.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
    }
}
