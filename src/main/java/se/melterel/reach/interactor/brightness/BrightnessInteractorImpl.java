/*
 * Setter calls put the requested value into a Bundle and pass it to DummyTransparentActivity,
 * while reads go straight to the system settings. All sending goes through one helper. When
 * ReachApplication holds no activity instance, the helper launches the activity with the extras.
 * Otherwise it sends them as a local broadcast to the running instance.
 */
package se.melterel.reach.interactor.brightness;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import se.melterel.reach.ReachApplication;
import se.melterel.reach.controller.DummyTransparentActivity;

import timber.log.Timber;

public class BrightnessInteractorImpl implements BrightnessInteractor {

    private static final String TAG = BrightnessInteractorImpl.class.getSimpleName();

    private Context mContext;

    public BrightnessInteractorImpl(Context context) {
        mContext = context;
    }

    @Override public void setAutoBrightnessOn() {
        Timber.d("set auto brightness on");
        Bundle bundle = new Bundle();
        bundle.putBoolean(DummyTransparentActivity.INTENT_KEY_AUTO_BRIGHTNESS, true);
        sendIntent(bundle);
    }

    @Override public void setAutoBrightnessOff() {
        Timber.d("set auto brightness off");
        Bundle bundle = new Bundle();
        bundle.putBoolean(DummyTransparentActivity.INTENT_KEY_AUTO_BRIGHTNESS, false);
        sendIntent(bundle);
    }

    @Override
    public void setBrightness(int brightnessPercentage) {
        Timber.d("set brightness to " + brightnessPercentage);
        Bundle bundle = new Bundle();
        bundle.putInt(DummyTransparentActivity.INTENT_KEY_BRIGHTNESS, brightnessPercentage);
        sendIntent(bundle);
    }

    /**
     * The route is chosen again on each call, and the activity receives the same single-key extras
     * whichever route is taken.
     */
    private void sendIntent(Bundle bundle) {
        DummyTransparentActivity dummyTransparentActivity = ReachApplication.getDummyActivity();
        if (dummyTransparentActivity == null) {
            Intent intent = new Intent(mContext, DummyTransparentActivity.class);
            // The new-task flag is required because mContext need not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        } else {
            Intent intent = new Intent(DummyTransparentActivity.BRIGHTNESS_ACTION);
            intent.putExtras(bundle);
            // Only receivers registered in this process through LocalBroadcastManager for
            // BRIGHTNESS_ACTION get this intent.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }

    }

    @Override
    public int getBrightness() {
        // If the setting cannot be read, this fallback makes the method return 50.
        float currentBrightness = 0.5f;
        try {
            int value = Settings.System.getInt(mContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
            // The setting is on a 0 to 255 scale, so 128 becomes 128 / 255, about 0.502.
            currentBrightness = value / 255.f;
        } catch (Settings.SettingNotFoundException e) {
            Timber.e("Setting not found exception when doing getCurrentBrightnessLevel");
        }
        // The cast truncates: 255 maps to 100, 128 to 50, and 1 to 0.
        return (int)(currentBrightness * 100);//return as percentages
    }

    @Override
    public boolean isAutoBrightnessOn() {
        // A missing mode setting defaults to manual, which gives false, and any mode other than
        // manual counts as automatic.
        return (Settings.System.getInt(mContext.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }
}
