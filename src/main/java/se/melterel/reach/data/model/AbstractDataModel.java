package se.melterel.reach.data.model;

import android.os.Handler;
import android.os.Looper;

public abstract class AbstractDataModel extends AbstractModel {
    private static final String TAG = AbstractDataModel.class.getSimpleName();

    private volatile boolean mRefreshing;
    private Handler mHandler;
    private ReachModel mReachModel;

    public AbstractDataModel(ReachModel reachModel) {
        mHandler = new Handler(Looper.getMainLooper());
        mReachModel = reachModel;
    }

    /**
     * Runs refresh() on a new thread, then notifies listeners on the main thread. A request made
     * while a refresh runs is skipped, not queued.
     */
    protected void doRefresh() {
        if (!mRefreshing) {
            mRefreshing = true;
            Thread thread = new Thread() {

                @Override
                public void run() {
                    refresh();
                    // Cleared before the notification is posted, so listeners may start another
                    // refresh.
                    mRefreshing = false;
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            fireModelChanged();
                        }
                    });
                }
            };
            thread.start();
        }
    }

    protected ReachModel getReachModel() {
        return mReachModel;
    }

    protected abstract void refresh();
}
