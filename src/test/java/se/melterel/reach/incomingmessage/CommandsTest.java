package se.melterel.reach.incomingmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.melterel.reach.ReachTestSupport.app;

import android.app.AppOpsManager;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.melterel.reach.Phone;
import se.melterel.reach.R;
import se.melterel.reach.ReachTestSupport;
import se.melterel.reach.controller.DummyTransparentActivity;
import se.melterel.reach.interactor.InteractorCallback;
import se.melterel.reach.interactor.file.DownloadedFile;
import se.melterel.reach.interactor.file.FileInteractorImpl;

@RunWith(RobolectricTestRunner.class)
public class CommandsTest extends CommandTestBase {

    @Test
    public void vibrateVibratesHalfASecondAndPlaysTheRingtone() throws Exception {
        DataSource ringtone = Phone.ringtone();
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        command("VIBRATE", null);

        ShadowVibrator vibrator = shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE));
        assertTrue(vibrator.isVibrating());
        assertEquals(500, vibrator.getMilliseconds());
        ShadowMediaPlayer playing = players.get(players.size() - 1);
        assertEquals(ringtone, playing.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, playing.getState());
    }

    @Test
    public void pasteDataPutsTheTextOnTheClipboard() throws Exception {
        command("PASTE_DATA", "\"Meeting at 10\"");
        assertEquals("Meeting at 10", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void downloadFileDownloadsIntoDownloadsAndOpensTheFileOrAnswersFailure() throws Exception {
        command("DOWNLOAD_FILE", "{\"name\":\"report.pdf\",\"url\":\"files/report.pdf\"}");
        ShadowDownloadManager downloads = shadowOf(downloadManager());
        long id = downloads.getRequestCount() - 1; // the shadow's ids count from 0
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        assertEquals(Uri.parse("http://127.0.0.1:" + ReachTestSupport.PORT + "/reach//files/report.pdf"), request.getUri());
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "report.pdf");
        assertEquals(Uri.fromFile(file), request.getDestination());
        assertNull(shadowOf(app()).getNextStartedActivity());

        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        complete(id);
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(file), open.getData());
        assertEquals("application/pdf", open.getType());

        List<String> answers = answers("DOWNLOAD_FILE", "{\"name\":\"lost.pdf\",\"url\":\"files/lost.pdf\"}");
        shadowOf(downloads.getRequest(id + 1)).setStatus(DownloadManager.STATUS_FAILED);
        complete(id + 1);
        assertEquals(Collections.singletonList("failed"), answers);
        assertNull(shadowOf(app()).getNextStartedActivity());

        // A download asked again before the first has ended is reported once, when it ends.
        final List<String> results = new ArrayList<>();
        FileInteractorImpl files = new FileInteractorImpl(app(), downloadManager());
        InteractorCallback<DownloadedFile> callback = new InteractorCallback<DownloadedFile>() {
            @Override public void onSuccess(DownloadedFile result) {
                results.add(result.getUri().getLastPathSegment());
            }

            @Override public void onFailure() {
                results.add("failed");
            }

            @Override public void onProgress(int progress) {
            }
        };
        String url = "http://127.0.0.1:" + ReachTestSupport.PORT + "/reach/files/report.pdf";
        files.download("first.pdf", url, callback);
        files.download("second.pdf", url, callback);
        shadowOf(downloads.getRequest(id + 3)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        complete(id + 3);
        assertEquals(Collections.singletonList("second.pdf"), results);
    }

    @Test
    public void brightnessCommandsSetTheSettingAndTheWindowThenTheActivityFinishes() throws Exception {
        command("SET_BRIGHTNESS", "\"40\"");
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(DummyTransparentActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<DummyTransparentActivity> dummy = Robolectric.buildActivity(DummyTransparentActivity.class, started).setup();
        try {
            assertEquals(102, Settings.System.getInt(resolver(), Settings.System.SCREEN_BRIGHTNESS));
            assertBrightness(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, 0.4f, dummy);

            // The showing activity takes the next commands by broadcast.
            command("AUTO_BRIGHTNESS", "\"true\"");
            assertBrightness(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, -1f, dummy);
            command("AUTO_BRIGHTNESS", "\"false\"");
            assertBrightness(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, 102 / 255f, dummy);
            assertNull(shadowOf(app()).getNextStartedActivity());

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
            assertFalse(dummy.get().isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertTrue(dummy.get().isFinishing());
        } finally {
            dummy.destroy();
        }
    }

    @Test
    public void autoRotationFollowsTheCommand() throws Exception {
        command("AUTO_ROTATION", "\"true\"");
        assertEquals(1, Settings.System.getInt(resolver(), Settings.System.ACCELEROMETER_ROTATION));
        command("AUTO_ROTATION", "\"false\"");
        assertEquals(0, Settings.System.getInt(resolver(), Settings.System.ACCELEROMETER_ROTATION));
    }

    @Test
    public void withoutTheWriteSettingsGrantSettingsStayAndThePermissionNotificationShows() throws Exception {
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ERRORED);
        String settings = settings();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

        command("SET_BRIGHTNESS", "\"40\"");
        ActivityController<DummyTransparentActivity> dummy = Robolectric.buildActivity(DummyTransparentActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup();
        try {
            assertEquals(0.4f, dummy.get().getWindow().getAttributes().screenBrightness, 0.001f);
            assertPermissionNotification(notifications);
            command("AUTO_BRIGHTNESS", "\"true\"");
            assertPermissionNotification(notifications);
        } finally {
            dummy.destroy();
        }
        command("AUTO_ROTATION", "\"true\"");
        assertPermissionNotification(notifications);
        assertEquals(settings, settings());
    }

    @Test
    public void volumeCommandsSetTheStream() throws Exception {
        command("VOLUME_MUTE", "\"2:false\"");
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio().getRingerMode());
        command("VOLUME_MUTE", "\"2:true\"");
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());

        command("SET_STREAMVOLUME", "\"3:50\"");
        assertEquals(audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void dataThatCannotBeParsedAnswersFailureAndChangesNothing() throws Exception {
        final List<String> broadcasts = new ArrayList<>();
        IntentFilter filter = new IntentFilter("se.melterel.reach.MARK_MESSAGE");
        filter.addAction("se.melterel.reach.DELETE_MESSAGES");
        filter.addAction("se.melterel.reach.ACKNOWLEDGE_CALL");
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
        String settings = settings();
        int downloads = shadowOf(downloadManager()).getRequestCount();

        String[][] commands = {{"SEND_SMS", "\"x\""}, {"MARK_MESSAGE", "{\"id\":\"1\"}"}, {"DELETE_MESSAGES", "\"x\""},
                {"MAKE_CALL", "\"x\""}, {"ACKNOWLEDGE_CALL", "\"x\""}, {"PASTE_DATA", "{}"}, {"DOWNLOAD_FILE", "\"x\""},
                {"SET_BRIGHTNESS", "{}"}, {"AUTO_BRIGHTNESS", "{}"}, {"AUTO_ROTATION", "{}"}, {"VOLUME_MUTE", "{}"},
                {"SET_STREAMVOLUME", null}};
        for (String[] command : commands) {
            assertEquals(command[0], Collections.singletonList("failed"), answers(command[0], command[1]));
        }
        assertEquals(Collections.emptyList(), Phone.EverySms.sSent);
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(Collections.emptyList(), broadcasts);
        assertFalse(clipboard().hasPrimaryClip());
        assertEquals(downloads, shadowOf(downloadManager()).getRequestCount());
        assertEquals(settings, settings());
    }

    private static void assertBrightness(int mode, float window, ActivityController<DummyTransparentActivity> dummy) throws Exception {
        assertEquals(mode, Settings.System.getInt(resolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(window, dummy.get().getWindow().getAttributes().screenBrightness, 0.001f);
    }

    private static void assertPermissionNotification(NotificationManager notifications) {
        assertNotNull(shadowOf(notifications).getNotification(2008));
        assertEquals(app().getString(R.string.permissions_required_notification_title),
                shadowOf(shadowOf(notifications).getNotification(2008)).getContentTitle().toString());
        notifications.cancelAll();
    }

    /** The settings the commands may change, as one text. */
    private static String settings() {
        return Settings.System.getString(resolver(), Settings.System.SCREEN_BRIGHTNESS) + " "
                + Settings.System.getString(resolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) + " "
                + Settings.System.getString(resolver(), Settings.System.ACCELEROMETER_ROTATION) + " "
                + audio().getRingerMode() + " " + audio().getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private static void complete(long id) {
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
    }

    private static ContentResolver resolver() {
        return app().getContentResolver();
    }

    private static AudioManager audio() {
        return (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
    }

    private static ClipboardManager clipboard() {
        return (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private static DownloadManager downloadManager() {
        return (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
    }
}
