/*
 * Reads and writes the system accelerometer-rotation setting, with on stored as 1 and off as 0.
 * Both public setters pass their value to one private writer. That writer validates the value and
 * checks the write permission before it touches the setting. Without permission it writes nothing
 * and asks the notification manager to show a permission-required notice.
 */
package se.melterel.reach.interactor.rotation;

import android.content.Context;
import android.provider.Settings;

import se.melterel.reach.service.ReachNotificationManager;
import se.melterel.reach.util.PermissionManager;

import timber.log.Timber;

public class RotationInteractorImpl implements RotationInteractor {

    private static final String TAG = RotationInteractorImpl.class.getSimpleName();

    private Context mContext;
    private final ReachNotificationManager mReachNotificationManager;

    public RotationInteractorImpl(Context context, ReachNotificationManager reachNotificationManager) {
        mContext = context;
        mReachNotificationManager = reachNotificationManager;
    }

    @Override
    public void setAutoRotateOn() {
        Timber.d("set auto rotate on");
        updateRotationSetting(1);
    }

    @Override
    public void setAutoRotateOff() {
        Timber.d("set auto rotate off");
        updateRotationSetting(0);
    }

    @Override
    public boolean isAutoRotateOn() {
        // Stays false when the setting cannot be found, so a missing setting reads as off.
        boolean result = false;

        try {
            if (Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1) {
                result = true;
            } else {
                result = false;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void updateRotationSetting(int value) {
        // Only 1 and 0 are accepted. The two public setters are the only callers and always pass
        // one of them.
        if (value != 1 && value != 0) {
            throw new IllegalArgumentException("wrong value for updating rotation setting, only 1 (on) and 0 (off) accepted");
        }

        // When this check fails, the setting is left unchanged and the user is prompted through a
        // notification instead.
        if (PermissionManager.canWriteSystemSettings(mContext)) {
            Settings.System.putInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, value);
        } else {
            Timber.w("System settings disabled");
            mReachNotificationManager.showSystemPermissionsRequired();
        }
    }

}
