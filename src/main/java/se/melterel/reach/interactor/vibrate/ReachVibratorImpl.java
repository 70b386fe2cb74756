/*
 * Delegates vibration to the platform Vibrator, either passed in directly or looked up from a
 * Context's system services.
 */
package se.melterel.reach.interactor.vibrate;

import android.content.Context;
import android.os.Vibrator;

public class ReachVibratorImpl implements ReachVibrator {

    private Vibrator mVibrator;

    /**
     * Lets a caller supply a ready Vibrator instance.
     */
    public ReachVibratorImpl(Vibrator vibrator) {
        mVibrator = vibrator;
    }

    public ReachVibratorImpl(Context context) {
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void vibrate(long milliseconds) {
        mVibrator.vibrate(milliseconds);
    }
}
