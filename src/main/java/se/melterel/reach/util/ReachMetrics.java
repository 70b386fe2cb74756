/*
 * Sends app events to Google Analytics through the Tracker that ReachApplication holds, each as a
 * category, action, optional label and numeric value. One shared instance is made on the first
 * getInstance call and reused after that. If the application context is not a ReachApplication
 * there is no tracker, and every event sent through dispatchEvent is dropped without notice.
 */
package se.melterel.reach.util;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;

import se.melterel.reach.ReachApplication;

public class ReachMetrics {
	private static ReachMetrics sInstance;
	
	private Tracker mTracker;
	
	/**
	 * Only the first call's context matters; later calls return the stored instance whatever
	 * context they pass.
	 */
	public static ReachMetrics getInstance(Context context) {
		if(sInstance == null) {
			sInstance = new ReachMetrics(context);
		}
		
		return sInstance;
	}
	
	private ReachMetrics(Context context) {
		if(context.getApplicationContext() instanceof ReachApplication) {
			ReachApplication app = (ReachApplication) context.getApplicationContext();
			mTracker = app.getTracker();
		}
	}
	
	public void trackMessageSent() {
		trackMessageSent(1);
	}
	
	/**
	 * The value is the number of SMS parts, so a text split in three counts as 3 messages.
	 */
	public void trackMessageSent(int nbrParts) {
		dispatchEvent("Messaging", "Messages sent", "SMS", nbrParts);
	}
	
	/**
	 * Sent in kilobytes, rounded: 1536 bytes gives 1536 / 1024.0 = 1.5, which Math.round makes 2,
	 * and anything under 512 bytes reports 0.
	 */
	public void trackDataSent(int byteCount, String type) {
		dispatchEvent("Data usage", "Data sent", type, Math.round(byteCount / 1024.0));
	}
	
	public void trackConnect() {
		dispatchEvent("User actions", "Button clicks", "Connect", 1);
	}
	
	public void trackReachServiceStart() {
		dispatchEvent("Reach Service", "Started", null, 0);
	}
	
	public void trackReachServiceStop() {
		dispatchEvent("Reach Service", "Stopped", null, 0);
	}
	
	public void trackCommandReceived(String command) {
		dispatchEvent("Command received", command, null, 0);
	}
	
	public void trackDisconnect() {
		dispatchEvent("User actions", "Button clicks", "Disconnect", 1);
	}
	
	/**
	 * Turns a Play Services status code into a readable action name; any code not listed is sent
	 * as its number, so a code of 99 becomes the action "99".
	 */
	public void trackCheckPlayServicesWithResult(int result) {
		String resultText = null;
		switch(result) {
            case ConnectionResult.SUCCESS:
            	resultText = "OK";
            	break;
            case ConnectionResult.SERVICE_MISSING:
            	resultText = "Service missing";
            	break;
            case ConnectionResult.SERVICE_UPDATING:
            	resultText = "Service updating";
            	break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            	resultText = "Service version update required";
            	break;
            case ConnectionResult.SERVICE_DISABLED:
            	resultText = "Service disabled";
            	break;
            case ConnectionResult.SERVICE_INVALID:
            	resultText = "Service invalid";
            	break;            	
            default:
            	resultText = Integer.toString(result);
		}
		dispatchEvent("Google Play Services", resultText, null, 0);
	}
	
	public void trackLoginWithResult(String result) {
		dispatchEvent("Login", result, null, 0);
	}
	
	public void trackLoggedOut(String action) {
		dispatchEvent("Logout", action, null, 0);
	}
	
	public void trackLoginPermissionsRequestWithSelection(boolean approved) {
		dispatchEvent("Permission", "Login permissions request", approved ? "approved": "rejected", 0);
	}

    public void trackPermissionsRevoked() {
        dispatchEvent("Permission", "Permissions revoked", null, 0);
    }
	
	/**
	 * These bypass dispatchEvent and its tracker check, calling GoogleAnalytics directly with the
	 * activity.
	 */
	public void trackActivityStart(Activity activity) {
		GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
	}
	
	public void trackActivityStop(Activity activity) {
		GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
	}
	
	private void dispatchEvent(String category, String action, String label, long value) {
		if(mTracker != null) {
			HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
			builder.setCategory(category).setAction(action).setLabel(label).setValue(value);
			mTracker.send(builder.build());
		}
	}
}
