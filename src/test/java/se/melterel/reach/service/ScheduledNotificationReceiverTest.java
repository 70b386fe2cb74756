/*
 * Tests that the thanks notification is scheduled as an alarm and is shown only when that alarm
 * fires. The test asks the app's notification manager twice and expects one alarm. It then fires
 * the alarm's PendingIntent by hand and runs the main looper. Finally it reads the posted
 * notification from the shadow NotificationManager.
 */
package se.melterel.reach.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import se.melterel.reach.R;
import se.melterel.reach.ReachApplication;

@RunWith(RobolectricTestRunner.class)
public class ScheduledNotificationReceiverTest {

    @Test
    public void thanksIsScheduledOnceAndShownWhenTheAlarmFires() throws Exception {
        ReachApplication app = (ReachApplication) RuntimeEnvironment.getApplication();
        ReachNotificationManager notifications = app.getAppComponent().reachNotificationManager();
        notifications.showThanksForUsingNotification();
        // The second request must not add another alarm.
        notifications.showThanksForUsingNotification();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Sending the PendingIntent fires the alarm without moving the clock, and idling the
        // looper runs the receiver it targets.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The check reads the notification posted under id 1, and its title and text must match
        // the app's string resources.
        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals(app.getString(R.string.thanks_title), shadowOf(shown).getContentTitle().toString());
        assertEquals(app.getString(R.string.thanks_message), shadowOf(shown).getContentText().toString());
    }
}
