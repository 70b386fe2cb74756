/*
 * Exercises the settings screen both as stored state and through its effects on a running
 * ReachService. The first test clicks the roaming checkbox and the photo radio buttons. After each
 * click it checks the stored ReachSettings and that a newly opened screen shows the same choices.
 * The other tests sign in, start the service against the replacement backend, and watch what
 * reaches the backend. Roaming data is held back until allowed and a network change is broadcast.
 * Photos are sent with zero bytes under "never" and in full under "always".
 */
package se.melterel.reach.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.melterel.reach.ReachTestSupport.app;
import static se.melterel.reach.ReachTestSupport.await;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Pattern;

import se.melterel.reach.MessageTypes;
import se.melterel.reach.R;
import se.melterel.reach.ReachTestSupport;
import se.melterel.reach.User;
import se.melterel.reach.backend.ReplacementBackend;
import se.melterel.reach.provider.ReachSettings;
import se.melterel.reach.service.ReachService;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private ReplacementBackend mBackend;
    /**
     * Set only by the tests that start the service; tearDown destroys it before stopping the
     * backend.
     */
    private ServiceController<ReachService> mService;

    @Before
    public void setUp() throws Exception {
        mBackend = ReachTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        if (mService != null) {
            mService.destroy();
        }
        mBackend.stop();
    }

    @Test
    public void eachChoiceIsStoredAndShownAgain() {
        ReachSettings settings = app().getAppComponent().reachSettings();
        SettingsActivity screen = open();
        // Defaults: roaming data off, photos on Wi-Fi only.
        assertShown(screen, false, R.id.photos_wifi_only);

        screen.findViewById(R.id.roaming_checkbox).performClick();
        screen.findViewById(R.id.photos_never).performClick();
        assertTrue(settings.getAllowDataWhenRoaming());
        assertEquals(ReachSettings.PhotoFeature.OFF, settings.getAllowPhotos());
        // A new screen reads the stored values, so it shows the choices just made.
        screen = open();
        assertShown(screen, true, R.id.photos_never);

        // The earlier screen is still live, so its clicks still write to the settings.
        screen.findViewById(R.id.photos_always).performClick();
        assertEquals(ReachSettings.PhotoFeature.ALWAYS, settings.getAllowPhotos());
        assertShown(open(), true, R.id.photos_always);

        // A second click unchecks roaming, setting it back to false.
        screen.findViewById(R.id.roaming_checkbox).performClick();
        screen.findViewById(R.id.photos_wifi_only).performClick();
        assertEquals(false, settings.getAllowDataWhenRoaming());
        assertEquals(ReachSettings.PhotoFeature.WIFI_ONLY, settings.getAllowPhotos());
        assertShown(open(), false, R.id.photos_wifi_only);
    }

    @Test
    public void roamingDataIsPostedOnlyWhenTheSettingAllowsIt() throws Exception {
        // A connected mobile network flagged as roaming is made active before the service starts,
        // so the service begins in the roaming state.
        NetworkInfo roaming = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        roaming.setRoaming(true);
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(roaming);
        User user = signInAndStartService();
        assertShown(open(), false, R.id.photos_wifi_only);
        ping();
        // Nothing is expected, so the test waits a fixed time and then checks that the backend
        // holds an empty list.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", mBackend.messages(user.getDeviceId()));

        // Allowed on the screen, the setting takes hold at the next network change.
        open().findViewById(R.id.roaming_checkbox).performClick();
        // Broadcasts the connectivity change that makes the service apply the new setting.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, roaming));
        shadowOf(Looper.getMainLooper()).idle();
        ping();
        await("a post", () -> mBackend.messages(user.getDeviceId()).contains(MessageTypes.PING));
    }

    @Test
    public void photosAreWithheldWhenNeverAndPostedWhenAlways() throws Exception {
        User user = signInAndStartService();
        File photo = File.createTempFile("photo", ".jpg");
        // 1234 bytes of zeros give the file a size that cannot be mistaken for the 0 of a withheld
        // photo.
        Files.write(photo.toPath(), new byte[1234]);
        String data = "\"" + photo.getPath() + "\"";
        // The photo entry the server keeps: the file's path, its orientation and its size.
        String entry = "\"filePath\":\"" + Pattern.quote(photo.getPath()) + "\",\"orientation\":\"\\d\",\"bytes\":";
        Pattern withheld = Pattern.compile(entry + "0}"), posted = Pattern.compile(entry + "1234}");

        open().findViewById(R.id.photos_never).performClick();
        // Queues a GET_PHOTO command for the device, naming the file, for the service to pick up.
        mBackend.queue(user.getDeviceId(), MessageTypes.GET_PHOTO, data);
        await("the withheld photo", () -> withheld.matcher(mBackend.messages(user.getDeviceId())).find());

        open().findViewById(R.id.photos_always).performClick();
        mBackend.queue(user.getDeviceId(), MessageTypes.GET_PHOTO, data);
        await("the photo", () -> posted.matcher(mBackend.messages(user.getDeviceId())).find());
    }

    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static void assertShown(SettingsActivity screen, boolean roaming, int photos) {
        assertEquals(roaming, ((CheckBox) screen.findViewById(R.id.roaming_checkbox)).isChecked());
        assertEquals(photos, ((RadioGroup) screen.findViewById(R.id.photos_group)).getCheckedRadioButtonId());
    }

    private User signInAndStartService() throws Exception {
        ReachTestSupport.grantLoginPermissions();
        User user = ReachTestSupport.signIn(mBackend, "carl@example.com");
        mService = ReachTestSupport.startService();
        return user;
    }

    private static void ping() {
        // sendBroadcastSync delivers to the local receivers before it returns.
        LocalBroadcastManager.getInstance(app()).sendBroadcastSync(
                new Intent("se.melterel.reach.DO_ACTION").putExtra("action", MessageTypes.PING));
    }
}
