package se.melterel.reach.incomingmessage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static se.melterel.reach.ReachTestSupport.app;

import android.app.AlarmManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Collections;

import se.melterel.reach.Phone;
import se.melterel.reach.service.ScheduledNotificationReceiver;

@RunWith(RobolectricTestRunner.class)
public class SmsCommandsTest extends CommandTestBase {

    @Test
    public void sendSmsSendsTheTextToEveryNumberAndSchedulesThanksOnce() throws Exception {
        command("SEND_SMS", "{\"numbers\":[\"+46701111\",\"+46702222\"],\"text\":\"On my way\"}");

        String[] numbers = {"+46701111", "+46702222"};
        assertEquals(2, Phone.EverySms.sSent.size());
        for (int i = 0; i < numbers.length; i++) {
            ShadowSmsManager.TextMultipartParams sms = Phone.EverySms.sSent.get(i);
            assertEquals(numbers[i], sms.getDestinationAddress());
            assertEquals(Collections.singletonList("On my way"), sms.getParts());
            // Each number's sent report carries that number, for the sent box.
            assertEquals(numbers[i], shadowOf(sms.getSentIntents().get(0)).getSavedIntent().getStringExtra("address"));
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(ScheduledNotificationReceiver.class.getName(), shadowOf(alarms.getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void markAndDeleteChangeTheMessagesInTheSmsProvider() throws Exception {
        Robolectric.setupContentProvider(SmsStore.class, "sms");
        for (int read : new int[] {0, 1, 0}) {
            ContentValues values = new ContentValues();
            values.put("address", "+46701111");
            values.put("body", "Hello");
            values.put("read", read);
            app().getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
        }

        command("MARK_MESSAGE", "[{\"id\":\"1\",\"read\":true},{\"id\":\"2\",\"read\":false}]");
        assertEquals("1:1 2:0 3:0", messages());

        command("DELETE_MESSAGES", "{\"ids\":[\"1\",\"3\"]}");
        assertEquals("2:0", messages());
    }

    /** The messages on the phone as "id:read", in id order. */
    private static String messages() {
        StringBuilder messages = new StringBuilder();
        try (Cursor cursor = app().getContentResolver().query(Uri.parse("content://sms/"),
                new String[] {"_id", "read"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                messages.append(messages.length() > 0 ? " " : "").append(cursor.getLong(0)).append(':').append(cursor.getInt(1));
            }
        }
        return messages.toString();
    }

    /** The phone's SMS store (Robolectric has none): one table; content://sms/N is message N. */
    public static class SmsStore extends ContentProvider {
        private SQLiteDatabase mDb;

        @Override public boolean onCreate() {
            mDb = SQLiteDatabase.create(null);
            mDb.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, body TEXT, date INTEGER, read INTEGER)");
            return true;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return mDb.query("sms", projection, selection, args, null, null, order);
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            return Uri.parse("content://sms/" + mDb.insert("sms", null, values));
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return mDb.update("sms", values, selection, args);
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            return mDb.delete("sms", "_id = ?", new String[] {uri.getLastPathSegment()});
        }

        @Override public String getType(Uri uri) {
            return null;
        }
    }
}
