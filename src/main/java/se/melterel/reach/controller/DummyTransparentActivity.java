/*
 * Applies a brightness change taken from an intent to both the system setting and this window,
 * then finishes one second later. The change is either a percentage or an auto-brightness on/off
 * flag. While the activity is alive, further changes arrive as local BRIGHTNESS_ACTION broadcasts,
 * and each one restarts the one-second timer, so a quick run of changes reuses the same activity.
 * Writing system settings needs the write-settings permission; without it a notification asks for
 * that permission, but the window brightness still changes. The activity registers itself with
 * ReachApplication and is removed from it in onDestroy.
 */
package se.melterel.reach.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

import se.melterel.reach.R;
import se.melterel.reach.ReachApplication;
import se.melterel.reach.service.ReachNotificationManager;
import se.melterel.reach.util.PermissionManager;

import timber.log.Timber;

/**
 * A thin activity which gets launched on top of other views.
 *     The activity will adjust brightness of the screen before immediately exiting.
 *
 */
public class DummyTransparentActivity extends Activity {

	/**
	 * Local broadcasts with this action carry the same extras as the launch intent.
	 */
	public final static String BRIGHTNESS_ACTION = "se.melterel.reach.BRIGHTNESS_ACTION";
	public final static String INTENT_KEY_BRIGHTNESS = "key_brightness";
	public final static String INTENT_KEY_AUTO_BRIGHTNESS = "key_auto";

	/**
	 * Message code that finishes the activity; removing messages with this code cancels a pending
	 * finish.
	 */
	private final static int DELAYED_MESSAGE = 1;

	private BroadcastReceiver mReceiver;
	private Handler mHandler;

	@Inject ReachNotificationManager mReachNotificationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		super.onCreate(savedInstanceState);
		((ReachApplication)getApplication()).getAppComponent().inject(this);

		mHandler = new DelayedMessageHandler(this);

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleIntent(intent);
			}
		};

		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(BRIGHTNESS_ACTION));
		ReachApplication.setDummyActivity(this);

		// The launch intent is handled only after the receiver is registered, so broadcasts cover
		// every later change.
		handleIntent(getIntent());
	}

	private void handleIntent(Intent intent) {
		// A percentage takes priority, so the auto flag is ignored when both extras are present.
		// An intent with neither extra changes nothing and schedules no finish.
		if (intent.hasExtra(INTENT_KEY_BRIGHTNESS)) {
			int brightnessPercentage = intent.getIntExtra(INTENT_KEY_BRIGHTNESS, 50);
			// A value outside 0 to 100 makes the Brightness constructor throw
			// IllegalArgumentException, which nothing here catches.
			updateScreenBrightness(brightnessPercentage);
		} else if (intent.hasExtra(INTENT_KEY_AUTO_BRIGHTNESS)) {
			boolean setAutoBrightness = intent.getBooleanExtra(INTENT_KEY_AUTO_BRIGHTNESS, false);
			if (setAutoBrightness) {
				setAutoBrightnessOn();
			} else {
				setAutoBrightnessOff();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		ReachApplication.removeDummy();

		// Drops any pending finish message so the handler holds no work for a destroyed activity.
		if (mHandler != null) {
			mHandler.removeMessages(DELAYED_MESSAGE);
		}
	}

	/**
	 * Updates the brightness setting and the window brightness, then finishes after a delay.
	 *
	 * @param brightnessPercentage Brightness in the range of 0-100
	 */
	private void updateScreenBrightness(int brightnessPercentage) {
		Brightness brightness = new Brightness(brightnessPercentage);

		// The same percentage gives the system setting an integer from 1 to 255 and the window a
		// float from 0.01 to 1.0.
		updateBrightnessSetting(brightness.getBrightnessInt());
		updateWindowBrightness(brightness.getBrightnessFloat());
		finishWithDelay();
	}

	private void setAutoBrightnessOn() {
		updateAutoBrightnessSetting(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		updateWindowAutoBrightnessOn();

		finishWithDelay();
	}

	private void updateWindowAutoBrightnessOn() {
		// A negative value lets the window follow the system brightness.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		getWindow().setAttributes(lp);
	}

	private void updateAutoBrightnessSetting(int mode) {
		if (PermissionManager.canWriteSystemSettings(this)) {
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
		} else {
			mReachNotificationManager.showSystemPermissionsRequired();
		}
	}

	private void setAutoBrightnessOff() {
		updateAutoBrightnessSetting(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		updateWindowAutoBrightnessOff();

		finishWithDelay();
	}

	private void updateWindowAutoBrightnessOff() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Turning auto off holds the window at the current system brightness, read back from
		// settings.
		lp.screenBrightness = getCurrentBrightnessLevel();
		getWindow().setAttributes(lp);
	}

	private void finishWithDelay() {
		if (mHandler != null) {
			// Clearing the pending message first means only the latest change's timer runs; for
			// two changes 600 ms apart, the activity finishes 1000 ms after the second.
			mHandler.removeMessages(DELAYED_MESSAGE);

			Message message = mHandler.obtainMessage(DELAYED_MESSAGE);

			mHandler.sendMessageDelayed(message, 1000);
		}
	}

	private void updateBrightnessSetting(int brightness) {

		Timber.d("updateBrightnessSetting");

		// Values outside the system range of 0 to 255 are only logged and nothing is written.
		if (brightness < 0 || brightness > 255) {
			Timber.d("not a valid brightness");
		} else {
			if (!PermissionManager.canWriteSystemSettings(this)) {
				Timber.d("can't write system settings");
				mReachNotificationManager.showSystemPermissionsRequired();
			} else {

				// Switches to manual mode before writing the level, so setting a percentage also
				// turns automatic brightness off.
				Settings.System.putInt(getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS_MODE,
						Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

				Settings.System.putInt(getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS,
						brightness);

			}
		}

	}

	private void updateWindowBrightness(float brightness) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = brightness;
		getWindow().setAttributes(lp);
	}

	private float getCurrentBrightnessLevel() {
		float brightness = 0.5f;
		try {
			int intBrightness = Settings.System.getInt(
					getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
			// Maps the system's 0–255 value onto the window's 0–1 scale; for example, 128 becomes
			// about 0.502. If the setting is missing, the 0.5 default is kept.
			brightness = intBrightness / (float) 255;
		} catch (Settings.SettingNotFoundException e) {
			Timber.e("Setting not found exception when doing getCurrentBrightnessLevel");
		}
		Timber.d("getCurrentBrightnessLevel, returning " + brightness);
		return brightness;
	}

	@Override
	protected void onPause() {
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		super.onPause();
	}

	private static class DelayedMessageHandler extends Handler {

		/**
		 * A weak reference, so a pending delayed message does not keep a closed activity in
		 * memory.
		 */
		private WeakReference<Activity> mActivity;

		public DelayedMessageHandler(Activity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Activity activity = mActivity.get();

			switch (msg.what) {
				case DELAYED_MESSAGE :
					if (activity != null) {
						activity.finish();
					}
			}
			super.handleMessage(msg);
		}

	}

	private static class Brightness {

		private int brightnessInt;
		private float brightnessFloat;

		public Brightness(int percentage) {
			// Rejects values outside 0 to 100 with IllegalArgumentException before any conversion.
			if (percentage < 0 || percentage > 100) throw new IllegalArgumentException("no valid brightness, must be percentage");
			setBrightness(percentage);
		}

		public void setBrightness(int percentage) {
			// For 40 this gives 0.4f and (int)(0.4f*255) = 102, and 100 gives 1.0 and 255. Only 0
			// falls below 1 (1 already gives 2), and it is raised to 1 and 0.01f.
			brightnessFloat = (float) (percentage / 100.0);
			brightnessInt = (int)(brightnessFloat*255);

			if (brightnessInt < 1) {
                brightnessInt = 1; // Certain devices seem to be off at 0.
                brightnessFloat = 0.01f; // Certain devices seem to be off at 0.
            }
		}

		public int getBrightnessInt() {
			return brightnessInt;
		}

		public float getBrightnessFloat() {
			return brightnessFloat;
		}

	}

}
