package se.melterel.reach;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What a phone has and Robolectric lacks, for the tests and the launcher: shadows to install with
 * {@code @Config(shadows = ...)}, a ringtone, and a provider for the phone's contacts, SMS or call log.
 */
public final class Phone {

    private Phone() {
    }

    /** The phone's default ringtone, three seconds long, with the ring volume up: returns its source. */
    public static DataSource ringtone() {
        Context app = RuntimeEnvironment.getApplication();
        DataSource ringtone = DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        ShadowMediaPlayer.addMediaInfo(ringtone, new ShadowMediaPlayer.MediaInfo(3000, 0));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        return ringtone;
    }

    /**
     * Robolectric's SmsManager keeps the last message only, and has no SMS service to split a
     * text: this keeps every message, and splits as the phone does, in parts of 160 characters.
     */
    @Implements(SmsManager.class)
    public static class EverySms extends ShadowSmsManager {
        public static final List<TextMultipartParams> sSent = new CopyOnWriteArrayList<>();

        @Implementation
        protected ArrayList<String> divideMessage(String text) {
            ArrayList<String> parts = new ArrayList<>();
            for (int i = 0; i < text.length(); i += 160) {
                parts.add(text.substring(i, Math.min(text.length(), i + 160)));
            }
            return parts;
        }

        @Implementation
        @Override
        protected void sendMultipartTextMessage(String destination, String scAddress, ArrayList<String> parts,
                ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
            super.sendMultipartTextMessage(destination, scAddress, parts, sentIntents, deliveryIntents);
            sSent.add(getLastSentMultipartTextMessageParams());
        }
    }

    /** Robolectric's TelecomManager ends no call; on the phone, endCall ends the current one. */
    @Implements(TelecomManager.class)
    public static class PhoneTelecom extends ShadowTelecomManager {
        @Implementation
        @Override
        public boolean endCall() {
            boolean inCall = isInCall();
            setIsInCall(false);
            return inCall;
        }
    }

    /**
     * Robolectric's DownloadManager knows no downloaded file's local name nor its MIME type. On the
     * phone the file lies at the request's destination, with the type its server gave it. With
     * sFetch (the launcher) a download is fetched too, and DOWNLOAD_COMPLETE sent with its id, as the
     * phone's download manager does; the tests complete downloads themselves.
     */
    @Implements(DownloadManager.class)
    public static class PhoneDownloads extends ShadowDownloadManager {
        public static volatile boolean sFetch;

        @Implementation
        @Override
        protected long enqueue(DownloadManager.Request request) {
            final long id = super.enqueue(request);
            if (sFetch) {
                new Thread(() -> fetch(id)).start();
            }
            return id;
        }

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            return new CursorWrapper(super.query(query)) {
                @Override public String getString(int column) {
                    return column == getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)
                            ? destination(getLong(getColumnIndex(DownloadManager.COLUMN_ID))) : super.getString(column);
                }
            };
        }

        @Implementation
        protected String getMimeTypeForDownloadedFile(long id) {
            return URLConnection.guessContentTypeFromName(destination(id));
        }

        private String destination(long id) {
            return shadowOf(getRequest(id)).getDestination().getPath();
        }

        private void fetch(final long id) {
            ShadowRequest request = shadowOf(getRequest(id));
            File file = new File(destination(id));
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                file.getParentFile().mkdirs();
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (IOException e) {
                request.setStatus(DownloadManager.STATUS_FAILED);
            }
            new Handler(Looper.getMainLooper()).post(() -> RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id)));
        }
    }

    /**
     * A provider standing in for the phone's contacts, SMS or call log: rows by URI, any projection;
     * a row's own URI (its list's URI and its _id) updates it.
     */
    public static class Rows extends ContentProvider {
        private final Map<Uri, List<Map<String, Object>>> mRows = new HashMap<>();

        public synchronized void add(Uri uri, Object... columnsAndValues) {
            Map<String, Object> row = new HashMap<>();
            for (int i = 0; i < columnsAndValues.length; i += 2) row.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
            if (!mRows.containsKey(uri)) mRows.put(uri, new ArrayList<Map<String, Object>>());
            mRows.get(uri).add(row);
        }

        @Override
        public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            List<Map<String, Object>> rows = mRows.get(uri);
            for (int r = 0; rows != null && r < rows.size(); r++) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) values[i] = rows.get(r).get(projection[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
            String path = uri.toString();
            List<Map<String, Object>> rows = mRows.get(Uri.parse(path.substring(0, path.lastIndexOf('/'))));
            int updated = 0;
            for (int r = 0; rows != null && r < rows.size(); r++) {
                if (String.valueOf(rows.get(r).get("_id")).equals(uri.getLastPathSegment())) {
                    for (String column : values.keySet()) rows.get(r).put(column, values.get(column));
                    updated++;
                }
            }
            return updated;
        }
    }
}
