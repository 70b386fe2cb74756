package se.melterel.reach.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import se.melterel.reach.R;

public class ScheduledNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		showThanksForUsingReach(context);
	}
	
	private static void showThanksForUsingReach(Context context) {
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setTicker(context.getString(R.string.thanks_ticker));
		builder.setContentTitle(context.getString(R.string.thanks_title));
		builder.setContentText(context.getString(R.string.thanks_message));
		builder.setSmallIcon(R.drawable.notification_icon);
		// Not ongoing and auto-cancelled, so the user can swipe it away and a tap removes it.
		builder.setOngoing(false);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		Intent startIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=se.melterel.reach"));
		builder.setContentIntent(PendingIntent.getActivity(context, 0, startIntent, 0));
		
		// A fixed ID means a repeat broadcast replaces the shown notification instead of adding a
		// second one.
		final int NOTIFYID = 1;
		notificationManager.notify(NOTIFYID, builder.getNotification());
	}
}
