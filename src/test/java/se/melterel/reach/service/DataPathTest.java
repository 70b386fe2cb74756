package se.melterel.reach.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.melterel.reach.ReachTestSupport.*;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import se.melterel.reach.MessageTypes;
import se.melterel.reach.Phone;
import se.melterel.reach.ReachCore;
import se.melterel.reach.User;
import se.melterel.reach.backend.ReplacementBackend;
import se.melterel.reach.net.ReachURLFactory;
import se.melterel.reach.net.RestClient;
import se.melterel.reach.net.RestService;
import se.melterel.reach.provider.ReachSettings;
import se.melterel.reach.provider.ReachSettingsData;
import se.melterel.reach.util.ReachTime;
import se.melterel.reach.util.ReachTimeUpdater;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/** The jobs of the data path, each through ReachService polling the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class DataPathTest {
    private static final String NUMBER = "+46701234567";
    private ReplacementBackend mBackend;
    private ServiceController<ReachService> mService;
    private User mUser;

    @Before
    public void setUp() throws Exception {
        mBackend = startBackend();
        grantLoginPermissions();
        mUser = signIn(mBackend, "data@example.com");
    }

    @After
    public void tearDown() {
        if (mService != null) mService.destroy();
        mBackend.stop();
    }

    @Test
    public void listsArePostedByThemselvesAndOnRequestWithTheirHash() throws Exception {
        Phone.Rows contacts = Robolectric.setupContentProvider(Phone.Rows.class, ContactsContract.AUTHORITY);
        Phone.Rows sms = Robolectric.setupContentProvider(Phone.Rows.class, "sms");
        Phone.Rows calls = Robolectric.setupContentProvider(Phone.Rows.class, CallLog.AUTHORITY);
        Uri entities = ContactsContract.RawContactsEntity.CONTENT_URI;
        contacts.add(entities, "_id", 7, "mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                "data1", "Ada Lovelace", "account_name", "ada@example.com", "account_type", "com.example");
        contacts.add(entities, "_id", 7, "mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                "data1", "+46 70-123 45 67", "data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        File photo = new File(dcim, "a.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        mService = startService();

        // At start each list is posted by itself: the contact with its id, number and account.
        JsonNode posted = awaitPost(MessageTypes.CONTACTS_POST, 1).path("data");
        JsonNode contact = posted.path("contacts").get(0);
        assertEquals("7", contact.path("id").asText());
        assertEquals(NUMBER, contact.path("numbers").get(0).path("number").asText());
        assertEquals("com.example", posted.path("accountMetaData").path("accountTypeNames").get(0).asText());
        assertFalse(posted.path("accountMetaData").path("accountTypeIcons").get(0).asText().isEmpty());

        // A message and a call arrive: each list is posted again by itself, matched to the contact.
        sms.add(Uri.parse("content://sms/inbox"), "_id", 11, "address", NUMBER, "body", "Hello", "date", 1700000000000L, "read", 0);
        calls.add(CallLog.Calls.CONTENT_URI, "_id", 21, "number", NUMBER, "type", CallLog.Calls.INCOMING_TYPE,
                "date", 1700000000000L, "new", 1, "duration", 42);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        app().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
        app().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        assertEquals("7", awaitPost(MessageTypes.SMS_LOG_POST, 2).path("data").path("smslog").get(0).path("contactMatchId").asText());
        assertEquals("7", awaitPost(MessageTypes.CALL_LOG_POST, 2).path("data").path("calllog").get(0).path("contactId").asText());

        // Asked, each list comes with its hash; asked with that hash, the list is left out.
        String[][] lists = {{MessageTypes.GET_CONTACTS_ALL, MessageTypes.CONTACTS_POST, "contacts"},
                {MessageTypes.GET_MESSAGE_LOG, MessageTypes.SMS_LOG_POST, "smslog"},
                {MessageTypes.GET_CALL_LOG, MessageTypes.CALL_LOG_POST, "calllog"}};
        for (String[] list : lists) {
            JsonNode full = ask(list[0], "{}", list[1]).path("data");
            assertEquals(list[0], 1, full.path(list[2]).size());
            String hash = full.path("cacheInfo").path("hash").asText();
            JsonNode again = ask(list[0], "{\"hash\":\"" + hash + "\"}", list[1]).path("data");
            assertEquals(hash, again.path("cacheInfo").path("hash").asText());
            assertTrue(list[0], again.path(list[2]).isNull());
        }
        // The photo list was held back on mobile data by the default photo setting (Wi-Fi only).
        app().getAppComponent().reachSettings().setAllowPhotosAlways();
        assertEquals(photo.getAbsolutePath(), ask(MessageTypes.GET_PHOTOS, "{}", MessageTypes.PHOTOS_POST)
                .path("data").get(0).path("filePath").asText());
        assertEquals(1, posts(MessageTypes.PHOTOS_POST).size());
    }

    @Test
    public void photoTakenSoonAfterAnotherIsPostedOnceTheChangesQuietDown() throws Exception {
        app().getAppComponent().reachSettings().setAllowPhotosAlways();
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        Files.write(new File(dcim, "a.jpg").toPath(), new byte[]{1});
        mService = startService();
        awaitPost(MessageTypes.PHOTOS_POST, 1);

        // The first photo comes long after the start and is posted at once; the second comes
        // within five seconds of it, and is posted when five quiet seconds have passed.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        String[] taken = {"b.jpg", "c.jpg"};
        for (int i = 0; i < taken.length; i++) {
            Files.write(new File(dcim, taken[i]).toPath(), new byte[]{1});
            app().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
            if (i == 1) shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(taken[i], i + 2, awaitPost(MessageTypes.PHOTOS_POST, i + 2).path("data").size());
        }
    }

    @Test
    public void firstSmsAndCallPostsCarryTheContactIdsThoughTheContactsLoadLast() throws Exception {
        Phone.Rows contacts = Robolectric.setupContentProvider(SlowRows.class, ContactsContract.AUTHORITY);
        Phone.Rows sms = Robolectric.setupContentProvider(Phone.Rows.class, "sms");
        Phone.Rows calls = Robolectric.setupContentProvider(Phone.Rows.class, CallLog.AUTHORITY);
        String[][] known = {{"1", "Ann", "+46 70-111 22 33", "+46701112233"}, {"2", "Bo", "+44 20 7946 0001", "+442079460001"}};
        for (String[] contact : known) {
            int id = Integer.parseInt(contact[0]);
            contacts.add(ContactsContract.RawContactsEntity.CONTENT_URI, "_id", id,
                    "mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "data1", contact[1]);
            contacts.add(ContactsContract.RawContactsEntity.CONTENT_URI, "_id", id, "mimetype",
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1", contact[2], "data2", 2);
            sms.add(Uri.parse("content://sms/inbox"), "_id", id, "address", contact[3], "body", "Hi", "date", 1700000000000L, "read", 1);
            calls.add(CallLog.Calls.CONTENT_URI, "_id", id, "number", contact[3], "type", CallLog.Calls.INCOMING_TYPE,
                    "date", 1700000000000L, "new", 0, "duration", 5);
        }
        mService = startService();

        JsonNode smslog = awaitPost(MessageTypes.SMS_LOG_POST, 1).path("data").path("smslog");
        JsonNode calllog = awaitPost(MessageTypes.CALL_LOG_POST, 1).path("data").path("calllog");
        for (int i = 0; i < known.length; i++) {
            assertEquals(known[i][0], smslog.get(i).path("contactMatchId").asText());
            assertEquals(known[i][0], calllog.get(i).path("contactId").asText());
        }
    }

    @Test
    public void statusCommandsAndChangesPostTheStatusAndSettings() throws Exception {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        Settings.System.putInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        mService = startService();

        for (String command : new String[]{MessageTypes.GET_STATUS, MessageTypes.GET_BATTERY_STATUS, MessageTypes.GET_NETWORK_STATUS}) {
            JsonNode status = ask(command, null, MessageTypes.STATUS_CHANGED).path("data");
            assertEquals(command, 80, status.path("powerLevel").asInt());
            assertEquals("BATTERY", status.path("powerSource").asText());
        }
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 55).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        JsonNode changed = awaitPost(MessageTypes.STATUS_CHANGED, 4).path("data");
        assertEquals(55, changed.path("powerLevel").asInt());
        assertEquals("AC", changed.path("powerSource").asText());

        JsonNode settings = ask(MessageTypes.GET_PHONE_SETTINGS, null, MessageTypes.PHONE_SETTINGS_STATUS).path("data");
        assertEquals(100, settings.path("mediaVolumeLevel").asInt());
        assertTrue(settings.path("ringtoneMute").asBoolean());
        assertEquals(100, settings.path("screenBrightnessLevel").asInt());
        assertFalse(settings.path("autoBrightness").asBoolean());
        assertTrue(settings.path("autoRotation").asBoolean());
    }

    @Test
    public void pingIsAnsweredWithPong() throws Exception {
        mService = startService();
        JsonNode pong = ask(MessageTypes.PING, null, MessageTypes.PONG);
        assertEquals(mUser.getCloudId(), pong.path("cloudId").asText());
    }

    @Test
    public void photoIsSentOrWithheldByThePhotoSetting() throws Exception {
        File file = new File(app().getFilesDir(), "photo.jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4, 5});
        String path = "\"" + file.getAbsolutePath() + "\"";
        ReachSettings settings = app().getAppComponent().reachSettings();
        settings.setAllowPhotosAlways();
        mService = startService();

        JsonNode sent = ask(MessageTypes.GET_PHOTO, path, "photo").path("data");
        assertEquals(file.getAbsolutePath(), sent.path("filePath").asText());
        assertEquals(5, sent.path("bytes").asInt());
        settings.setAllowPhotosNever();
        JsonNode withheld = ask(MessageTypes.GET_PHOTO, path, "photo").path("data");
        assertEquals(file.getAbsolutePath(), withheld.path("filePath").asText());
        assertEquals(0, withheld.path("bytes").asInt());
    }

    @Test
    public void incomingSmsAndCallStateArePosted() throws Exception {
        mService = startService();
        // A GSM SMS-DELIVER from +46701234567 saying "Hi".
        byte[] pdu = hex("00040B91" + "6407214365F7" + "0000" + "32114122310200" + "02C834");
        app().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new byte[][]{pdu}));
        JsonNode sms = awaitPost(MessageTypes.INCOMING_SMS, 1).path("data");
        assertEquals(NUMBER, sms.path("address").asText());
        assertEquals("Hi", sms.path("body").asText());
        assertTrue(sms.path("received").asBoolean());

        TelephonyManager telephony = (TelephonyManager) mService.get().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        JsonNode call = awaitPost(MessageTypes.CALL_STATE_CHANGED, 1).path("data");
        assertEquals("CALL_STATE_RINGING", call.path("state").asText());
        assertEquals(NUMBER, call.path("number").asText());
    }

    @Test
    public void staleCommandIsNotCarriedOutAndUnknownOneIsHandled() throws Exception {
        mService = startService();
        ask(MessageTypes.PING, null, MessageTypes.PONG);
        mBackend.queue(mUser.getDeviceId(), "se.melterel.reach.NO_SUCH_ACTION", "{}");
        ask(MessageTypes.PING, null, MessageTypes.PONG);

        // The app's view of the server's clock runs 31 s ahead, so the next command is 31 s old.
        ReachTime time = app().getAppComponent().reachTime();
        final ReachSettingsData data = app().getAppComponent().reachData();
        time.setServerTime(System.currentTimeMillis() + 31000);
        final long seen = data.getLastKnownServerActivityTime(0);
        mBackend.queue(mUser.getDeviceId(), MessageTypes.PING, null);
        await("the stale command", () -> data.getLastKnownServerActivityTime(0) > seen);
        // Time enough to answer it, were it carried out (a PONG takes some milliseconds).
        Thread.sleep(1000);
        assertEquals(2, posts(MessageTypes.PONG).size());
        assertTrue(posts("se.melterel.reach.NO_SUCH_ACTION").isEmpty());
    }

    @Test
    public void unauthorizedPostLogsOut() throws Exception {
        mUser.setAccessToken("not-the-token");
        assertLoggedOut(false);
    }

    @Test
    public void postForARemovedDeviceLogsOut() throws Exception {
        mBackend.removeDevice(mUser.getDeviceId());
        assertLoggedOut(false);
    }

    @Test
    public void postFromATooOldAppLogsOutAndAsksForAnUpdate() throws Exception {
        mBackend.setMinVersion("999");
        assertLoggedOut(true);
    }

    /** Starts the service, whose first posts are refused: the user is logged out, with or without the update notification. */
    private void assertLoggedOut(boolean updateNeeded) throws Exception {
        ReachCore core = app().getAppComponent().reachCore();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        mService = startService();
        await("logout", core::isLoggedOut);
        if (updateNeeded) await("the update notification", () -> shadowOf(notifications).getNotification(2005) != null);
        else assertNull(shadowOf(notifications).getNotification(2005));
    }

    @Test
    public void forbiddenPostRefreshesTheTimeAndGoesThrough() throws Exception {
        mService = startService();
        // Once the service's first posts are in (its own time update long done), the app's
        // clock is set 20 minutes off the server's, and the service asked to post a PING.
        awaitPost(MessageTypes.CONTACTS_POST, 1);
        ReachTime time = app().getAppComponent().reachTime();
        time.setServerTime(System.currentTimeMillis() - 20 * 60 * 1000);
        LocalBroadcastManager.getInstance(app()).sendBroadcastSync(
                new Intent("se.melterel.reach.DO_ACTION").putExtra("action", MessageTypes.PING));
        awaitPost(MessageTypes.PING, 1);
        assertTrue(Math.abs(time.getCurrentServerTime() - System.currentTimeMillis()) < 60 * 1000);
    }

    @Test
    public void timeUpdateAddsHalfTheRoundTripAndKeepsTheTimeWhenTheServerIsOutOfReach() throws Exception {
        // The phone's clock runs 300 ms while the request goes and 300 ms while the answer comes.
        final boolean[] reachable = {true};
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            if (!reachable[0]) throw new IOException("no network");
            ShadowSystemClock.advanceBy(Duration.ofMillis(300));
            okhttp3.Response response = chain.proceed(chain.request());
            ShadowSystemClock.advanceBy(Duration.ofMillis(300));
            return response;
        }).build();
        RestService service = new Retrofit.Builder().baseUrl(ReachURLFactory.getLoginBaseUrl()).client(client)
                .addConverterFactory(ScalarsConverterFactory.create()).build().create(RestService.class);
        ReachTime time = new ReachTime();
        ReachTimeUpdater updater = new ReachTimeUpdater(new RestClient(mUser, service), time);
        updater.updateServerTimeNow();
        // The server's clock is the test's own; its answer is taken as 300 ms old, half the trip.
        assertEquals(300, time.getCurrentServerTime() - System.currentTimeMillis(), 100);

        reachable[0] = false;
        time.setServerTime(System.currentTimeMillis() + 31000);
        updater.updateServerTimeNow();
        assertEquals(31000, time.getCurrentServerTime() - System.currentTimeMillis(), 1000);
    }

    @Test
    public void roamingWithoutRoamingDataPostsNothingAndStopsThePoll() throws Exception {
        app().getAppComponent().reachSettings().setAllowDataWhenRoaming(false);
        NetworkInfo roaming = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        roaming.setRoaming(true);
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(roaming);
        mService = startService();
        ReachSettingsData data = app().getAppComponent().reachData();
        long seen = data.getLastKnownServerActivityTime(0);
        mBackend.queue(mUser.getDeviceId(), MessageTypes.PING, null);
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("[]", mBackend.messages(mUser.getDeviceId()));
        assertEquals(seen, data.getLastKnownServerActivityTime(0));
    }

    /** Queues a command and waits for the next post of the reply action. */
    private JsonNode ask(String command, String dataJson, String reply) throws Exception {
        int before = posts(reply).size();
        mBackend.queue(mUser.getDeviceId(), command, dataJson);
        return awaitPost(reply, before + 1);
    }

    /** The n-th post (from 1) of the action, once it has arrived. */
    private JsonNode awaitPost(final String action, final int n) throws Exception {
        await(n + " x " + action, () -> posts(action).size() >= n);
        return posts(action).get(n - 1);
    }

    /** The posts of the action so far, oldest first. */
    private List<JsonNode> posts(String action) throws Exception {
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode message : new ObjectMapper().readTree(mBackend.messages(mUser.getDeviceId()))) {
            if (action.equals(message.path("action").asText())) found.add(message);
        }
        return found;
    }

    private static byte[] hex(String s) {
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    /** The phone's contacts, a second slow to load: the SMS and the call log are read long before. */
    public static class SlowRows extends Phone.Rows {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return super.query(uri, projection, selection, args, order);
        }
    }
}
