/*
 * Base for models that reload their data off the main thread and then tell listeners on the main
 * thread. doRefresh starts a new thread that runs the subclass's refresh, opens a one-shot latch,
 * clears the busy flag and posts fireModelChanged to the main looper. A call made while a refresh
 * is running does nothing. awaitFirstRefresh lets one model's refresh wait for another model's
 * first load.
 */
package se.melterel.reach.data.model;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public abstract class AbstractDataModel extends AbstractModel {
    private static final String TAG = AbstractDataModel.class.getSimpleName();

    private volatile boolean mRefreshing;
    /**
     * The count is one, so only the first refresh releases waiters; later countDown calls have no
     * effect.
     */
    private final CountDownLatch mFirstRefresh = new CountDownLatch(1);
    private Handler mHandler;
    private ReachModel mReachModel;

    public AbstractDataModel(ReachModel reachModel) {
        mHandler = new Handler(Looper.getMainLooper());
        mReachModel = reachModel;
    }

    protected void doRefresh() {
        if (!mRefreshing) {
            mRefreshing = true;
            Thread thread = new Thread() {

                @Override
                public void run() {
                    refresh();
                    mFirstRefresh.countDown();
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

    /**
     * Blocks the calling thread, another model's refresh, until this model's first refresh has ended.
     */
    void awaitFirstRefresh() {
        try {
            mFirstRefresh.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag, and the caller then goes on without the first load
            // having finished.
            Thread.currentThread().interrupt();
        }
    }

    protected ReachModel getReachModel() {
        return mReachModel;
    }

    protected abstract void refresh();
}
