/*
 * Keeps one headset record current from headset plug broadcasts and shares it with model
 * listeners. The constructor registers the observer and seeds the record from the returned intent
 * when it has both "state" and "name" extras. Otherwise it starts with state -1 and an empty name.
 * Each broadcast with a "state" extra updates that same record in place under mLock, then fires a
 * model change. getLatestData hands out that shared record under the same lock, and onDestroy
 * unregisters the observer.
 */
package se.melterel.reach.data.model;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import se.melterel.reach.util.content.ReachBroadcastReceiver;

/**
 * The HeadsetModel shares the information regarding headsets with its listeners.
 */
public class HeadsetModel extends AbstractModel {

    private ComethHeadset mHeadset;
    private HeadsetObserver mHeadsetObserver;
    private Context mContext;
    private Object mLock = new Object();

    public HeadsetModel(Context context) {
        mContext = context;
        mHeadsetObserver = new HeadsetObserver();
        // For a sticky action such as ACTION_HEADSET_PLUG, registerReceiver returns the last
        // broadcast intent (or null), so the current plug state is known without waiting for a new
        // event.
        Intent headset = mContext.registerReceiver(mHeadsetObserver,
                new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        // Initialize local headset first.
        if (headset != null && headset.hasExtra("state") && headset.hasExtra("name")) {
            mHeadset = new ComethHeadset(headset.getExtras().getInt("state"),
                    headset.getExtras().getString("name"));
        } else {
            mHeadset = new ComethHeadset();
        }
    }

    @Override
    public ComethHeadset getLatestData() {
        synchronized (mLock) {
            // Returns the live mutable instance, so a caller holding it sees later updates made by
            // the observer.
            return mHeadset;
        }
    }

    @Override
    public void onDestroy() {
        mContext.unregisterReceiver(mHeadsetObserver);
    }

    public class HeadsetObserver extends ReachBroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            notifyEntered();
            // Intents without a "state" extra change nothing and fire no change; a missing "name"
            // sets the name to null.
            if (intent.hasExtra("state")) {
                //The head set state has changed. Possible states are HEADSET_UNPLUGGED,
                //HEADSET_WITH_MIC or HEADSET_WITHOUT_MIC.
                synchronized (mLock) {
                    int state = intent.getExtras().getInt("state");
                    String name = intent.getExtras().getString("name");
                    mHeadset.setState(state);
                    mHeadset.setName(name);
                }
                // Listeners are notified only after the lock is released.
                fireModelChanged();
            }
            notifyExiting();
            printTime(HeadsetObserver.class);
        }
    }

    public class ComethHeadset {
        //This values are mapped to the HeadsetObservers states.
        public static final int HEADSET_UNPLUGGED = 0;
        public static final int HEADSET_WITH_MIC = 1;
        public static final int HEADSET_WITHOUT_MIC = 2;

        private int mState;
        private String mName;

        public ComethHeadset(int state, String name) {
            mState = state;
            mName = name;
        }

        public ComethHeadset() {
            // -1 matches none of the three state constants, so it marks the state as unknown.
            mState = -1;
            mName = "";
        }

        public int getState() {
            return mState;
        }

        public void setState(int state) {
            mState = state;
        }

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }
    }
}
