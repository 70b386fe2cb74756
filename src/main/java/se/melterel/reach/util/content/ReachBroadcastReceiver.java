/*
 * Abstract base for broadcast receivers that lets a subclass time its own onReceive work: it
 * stores uptime stamps when told it entered and is exiting, and logs their difference.
 */
package se.melterel.reach.util.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import timber.log.Timber;

public abstract class ReachBroadcastReceiver extends BroadcastReceiver {

    private long mStartTime;
    private long mStopTime;


    protected void notifyEntered() {
        mStartTime = SystemClock.uptimeMillis();
    }


    protected void notifyExiting() {
        mStopTime = SystemClock.uptimeMillis();
    }


    /**
     * Meaningful only after notifyEntered then notifyExiting; the uptime clock does not advance
     * during deep sleep.
     */
    protected long time() {
        return mStopTime - mStartTime;
    }


    protected void printTime(Class sub) {
        Timber.d(sub.getSimpleName() + ", onReceive(): " + time() + " ms");
    }


    @Override
    public abstract void onReceive(Context context, Intent intent);
}
