/*
 * Runs call commands through the command and answers helpers of CommandTestBase. It then checks
 * their effects on Robolectric's system-service shadows and on a content provider standing in for
 * the call log. MAKE_CALL starts a dial intent and schedules one alarm, and HANGUP_CALL and
 * REJECT_CALL end a call. SILENCE_CALL silences the ringer, then restores it when the call ends on
 * its listening thread. ACKNOWLEDGE_CALL sets a call's "new" flag, and ANSWER_CALL answers
 * "handled" and changes nothing. The private helpers read the call log and find the listener's
 * looper.
 */
package se.melterel.reach.incomingmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.melterel.reach.ReachTestSupport.app;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Arrays;
import java.util.Collections;

import se.melterel.reach.Phone;
import se.melterel.reach.ReachTestSupport;

@RunWith(RobolectricTestRunner.class)
public class CallCommandsTest extends CommandTestBase {

    @Test
    public void makeCallCallsTheNumberAndSchedulesThanks() throws Exception {
        command("MAKE_CALL", "{\"number\":\"+46701111\"}");

        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+46701111", call.getDataString());
        // The thanks that the test name promises shows up as a single scheduled alarm.
        assertEquals(1, shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void hangupAndRejectEndTheCall() throws Exception {
        TelecomManager telecom = (TelecomManager) app().getSystemService(Context.TELECOM_SERVICE);
        for (String action : new String[] {"HANGUP_CALL", "REJECT_CALL"}) {
            // Set on each pass, because the previous command ended the call.
            shadowOf(telecom).setIsInCall(true);
            command(action, null);
            assertFalse(action, telecom.isInCall());
        }
    }

    @Test
    public void silenceCallSilencesTheRingerUntilTheCallEnds() throws Exception {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        final ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE));
        // Starting from vibrate lets the test tell the restored mode apart from both silent and
        // normal.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING);

        command("SILENCE_CALL", null);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        // The phone tells the call's end on the thread that listens for it.
        final Looper[] listening = new Looper[1];
        // The condition stores the looper as it polls and succeeds once the listener thread
        // exists.
        ReachTestSupport.await("the ringer's listener", () -> (listening[0] = listeningLooper()) != null);
        // Posting to that looper reports the call's end on the listener's own thread.
        new Handler(listening[0]).post(() -> telephony.setCallState(TelephonyManager.CALL_STATE_IDLE));
        // Waits up to five seconds for the listener to finish; a live thread afterwards fails the
        // test.
        listening[0].getThread().join(5000);
        assertFalse(listening[0].getThread().isAlive());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    @Test
    public void acknowledgeCallMarksTheNamedCallAndAnswerCallIsHandledDoingNothing() throws Exception {
        Phone.Rows log = Robolectric.setupContentProvider(Phone.Rows.class, CallLog.AUTHORITY);
        // Two calls, ids 1 and 2, both marked new.
        log.add(CallLog.Calls.CONTENT_URI, "_id", 1, "new", 1);
        log.add(CallLog.Calls.CONTENT_URI, "_id", 2, "new", 1);
        command("ACKNOWLEDGE_CALL", "{\"id\":\"2\",\"ack\":true}");
        // ack true clears "new" on call 2 only, giving "1:1 2:0".
        assertEquals("1:1 2:0", calls());
        // ack false marks it new again.
        command("ACKNOWLEDGE_CALL", "{\"id\":\"2\",\"ack\":false}");
        assertEquals("1:1 2:1", calls());

        TelecomManager telecom = (TelecomManager) app().getSystemService(Context.TELECOM_SERVICE);
        shadowOf(telecom).setIsInCall(true);
        // The command's only answer is "handled", yet the call, the started activities and the log
        // all stay as they were.
        assertEquals(Collections.singletonList("handled"), answers("ANSWER_CALL", null));
        assertTrue(telecom.isInCall());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals("1:1 2:1", calls());
    }

    /** The calls in the phone's call log as "id:new". */
    private static String calls() {
        StringBuilder calls = new StringBuilder();
        try (Cursor cursor = app().getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[] {CallLog.Calls._ID, CallLog.Calls.NEW}, null, null, null)) {
            while (cursor.moveToNext()) {
                // Adds a space only between entries, so two calls read "1:1 2:0".
                calls.append(calls.length() > 0 ? " " : "").append(cursor.getInt(0)).append(':').append(cursor.getInt(1));
            }
        }
        return calls.toString();
    }

    /** The looper of the thread SILENCE_CALL left listening for the call's end. */
    private static Looper listeningLooper() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Picks the thread whose stack shows a frame naming AudioActionAndroid; until it runs,
            // null is returned and the caller keeps polling.
            if (Arrays.toString(looper.getThread().getStackTrace()).contains("AudioActionAndroid")) {
                return looper;
            }
        }
        return null;
    }
}
