/*
 * Posts the app's user-facing notifications and schedules a delayed alarm broadcast to
 * ScheduledNotificationReceiver. Each show method builds its notification with NotificationCompat,
 * reading text from string resources, and posts it through the system NotificationManager under
 * its own fixed id. Re-posting therefore replaces only that method's earlier notification. The
 * shared settings object is used only by the thanks flow, to make sure it is scheduled once.
 */
package se.melterel.reach.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import se.melterel.reach.R;
import se.melterel.reach.controller.AquireStartupPermissionsActivity;
import se.melterel.reach.controller.ReachLoginActivity;
import se.melterel.reach.provider.ReachSettingsData;

public class ReachNotificationManager {

    /**
     * Read and written only by showThanksForUsingNotification, to hold the once-only thanks flag.
     */
    private ReachSettingsData mReachSettingsData;
    private Context mContext;

    public ReachNotificationManager(ReachSettingsData reachSettingsData, Context context) {
        this.mReachSettingsData = reachSettingsData;
        this.mContext = context;
    }

	public void showThanksForUsingNotification() {
        // The flag is set only after the alarm is scheduled, so later calls do nothing. The delay
        // is 15 * 60 * 1000 = 900,000 ms, which is 15 minutes.
        if (!mReachSettingsData.getThanksDisplayed()) {
            scheduleThanksForUsingReach(15 * 60 * 1000);
            mReachSettingsData.setThanksDisplayed(true);
        }
	}

	/**
	 * The alarm fires at wall-clock now plus delayInMs and wakes the device (RTC_WAKEUP).
	 * AlarmManager replaces a pending alarm whose PendingIntent matches, and request code 0 with
	 * the same receiver intent is used every time. So calling again reschedules the alarm rather
	 * than adding a second one.
	 */
	public void scheduleThanksForUsingReach(int delayInMs) {
        Intent sendIntent = new Intent(mContext, ScheduledNotificationReceiver.class);
        PendingIntent pintent = PendingIntent.getBroadcast(mContext, 0, sendIntent, 0);
        AlarmManager alarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayInMs, pintent);
	}

	/**
	 * Auto-cancel removes the notification when it is tapped. The tap opens the app's store
	 * details page through the market URI. Id 2005 keeps this notification separate from the
	 * others.
	 */
	public void showUpdateNeeded() {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);

        builder.setTicker(mContext.getString(R.string.update_needed_ticker));
        builder.setContentTitle(mContext.getString(R.string.update_needed_title));
        builder.setContentText(mContext.getString(R.string.update_needed_message));
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setOngoing(false);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=se.melterel.reach"));
        PendingIntent pintent = PendingIntent.getActivity(mContext, 0, sendIntent, 0);
        builder.setContentIntent(pintent);
        notificationManager.notify(2005, builder.build());
	}

	/**
	 * Tapping opens the login activity. Id 2006 means a repeat call replaces the previous
	 * logged-out notification.
	 */
	public void showLoggedOut() {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);

        builder.setTicker(mContext.getString(R.string.logged_out_notification_ticker));
        builder.setContentTitle(mContext.getString(R.string.logged_out_notification_title));
        builder.setContentText(mContext.getString(R.string.logged_out_notification_message));
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setOngoing(false);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        Intent sendIntent = new Intent(mContext, ReachLoginActivity.class);
        PendingIntent pintent = PendingIntent.getActivity(mContext, 0, sendIntent, 0);
        builder.setContentIntent(pintent);

        notificationManager.notify(2006, builder.build());
	}

    /**
     * Tapping also opens the login activity. Posted under id 2007.
     */
    public void showPermissionsRevoked() {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);

        builder.setTicker(mContext.getString(R.string.permissions_required_notification_ticker));
        builder.setContentTitle(mContext.getString(R.string.permissions_required_notification_title));
        builder.setContentText(mContext.getString(R.string.permissions_required_notification_message));
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setOngoing(false);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        Intent sendIntent = new Intent(mContext, ReachLoginActivity.class);
        PendingIntent pintent = PendingIntent.getActivity(mContext, 0, sendIntent, 0);
        builder.setContentIntent(pintent);

        notificationManager.notify(2007, builder.build());
    }

	/**
	 * Uses the same title and text as showPermissionsRevoked but sets no ticker or time. Tapping
	 * opens the startup-permissions activity. Id 2008 lets it stand alongside the revoked
	 * notification.
	 */
	public void showSystemPermissionsRequired() {
		Intent resultIntent = new Intent(mContext, AquireStartupPermissionsActivity.class);

		String title = mContext.getString(R.string.permissions_required_notification_title);
		String text = mContext.getString(R.string.permissions_required_notification_message);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
                mContext)
				.setSmallIcon(R.drawable.notification_icon)
				.setContentTitle(title)
				.setContentText(text);

		PendingIntent pintent = PendingIntent.getActivity(mContext, 0,
                resultIntent, 0);
		builder.setContentIntent(pintent);
		builder.setAutoCancel(true);
		NotificationManager notificationManager =
				(NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(2008, builder.build());
	}

}
