/*
 * ContentObserver that lets a subclass time its onChange handling: notifyEntered and notifyExiting
 * store uptime stamps, and printTime logs their difference under the given class's simple name.
 */
package se.melterel.reach.util.content;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;

import timber.log.Timber;

public class ReachContentObserver extends ContentObserver {

    private long mStartTime;
    private long mStopTime;


    public ReachContentObserver(Handler handler) {
        super(handler);
    }


    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
    }


    protected void notifyEntered() {
        mStartTime = SystemClock.uptimeMillis();
    }


    protected void notifyExiting() {
        mStopTime = SystemClock.uptimeMillis();
    }


    /**
     * Before both stamps are set, the fields are zero, so the result is misleading.
     */
    protected long time() {
        return mStopTime - mStartTime;
    }


    protected void printTime(Class sub) {
        Timber.d(sub.getSimpleName() + ", onChange(): " + time() + " ms");
    }
}
