package se.melterel.reach.data.controller;

import android.text.TextUtils;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import se.melterel.cometh.ComethMessage;
import se.melterel.reach.MessageTypes;
import se.melterel.reach.data.model.AbstractModel;

import timber.log.Timber;

/**
 * Queues posts to the server as jobs. All jobs share one group, so they are sent one at a time,
 * in the order queued, on the job manager's threads and only while a network is up.
 */
public class ChangeRequestProcessor {

    private static final int PRIORITY = 1;
    private static final String GROUP = "reach_posts";

    private MessageFactory mMessageFactory;
    private JobManager mJobManager;
    private ReachSender mReachSender;
    private PostControllerRoaming mPostControllerRoaming;
    private PostControllerPhoto mPostControllerPhoto;
    private volatile ErrorHandler mErrorHandler;
    /**
     * Command to the fingerprint of the model data last posted for it.
     */
    private final Map<String, String> mLastPostedFingerprints = Collections.synchronizedMap(new HashMap<String, String>());

    public ChangeRequestProcessor(MessageFactory messageFactory, JobManager jobManager, ReachSender reachSender,
                                  PostControllerRoaming postControllerRoaming, PostControllerPhoto postControllerPhoto) {
        mMessageFactory = messageFactory;
        mJobManager = jobManager;
        mReachSender = reachSender;
        mPostControllerRoaming = postControllerRoaming;
        mPostControllerPhoto = postControllerPhoto;
    }

    public void setErrorHandler(ErrorHandler errorHandler) {
        mErrorHandler = errorHandler;
    }

    public void queueChangeRequest(ChangeRequest changeRequest) {
        mJobManager.addJobInBackground(new ChangeRequestJob(changeRequest));
    }

    public void queueComethMessage(ComethMessage message) {
        mJobManager.addJobInBackground(new ComethMessageJob(message));
    }

    /**
     * Starts sending queued jobs again.
     */
    public void restart() {
        mJobManager.start();
    }

    /**
     * Stops sending; queued jobs wait for restart.
     */
    public void stop() {
        mJobManager.stop();
    }

    private boolean isPostAllowed(String action) {
        return mPostControllerRoaming.isPostAllowed(action)
                && (!MessageTypes.PHOTOS_POST.equals(action) || mPostControllerPhoto.isPostAllowed(action));
    }

    /**
     * Posts the message if the post controllers allow it.
     *
     * @return true when the server accepted it
     */
    private boolean post(ComethMessage message) throws IOException {
        if (!isPostAllowed(message.getAction())) {
            Timber.d("Post of " + message.getAction() + " not allowed, dropped");
            return false;
        }
        return mReachSender.send(message, mErrorHandler);
    }

    /**
     * A request without a model, or one that should always be sent, is posted as it is. Otherwise a
     * server request whose fingerprint equals the model's is answered without the list, and a
     * change is posted only when the model's fingerprint differs from the one last posted for the
     * command.
     */
    private void process(ChangeRequest changeRequest) throws IOException {
        AbstractModel model = changeRequest.getModel();
        String command = changeRequest.getCommand();
        String fingerprint = model != null ? model.getFingerprint() : null;
        boolean withList = true;

        if (model != null && !changeRequest.shouldAlwaysSend()) {
            if (changeRequest.getType() == ChangeRequest.ChangeRequestType.SERVER_REQUEST) {
                withList = !TextUtils.equals(changeRequest.getFingerprint(), fingerprint);
            } else if (TextUtils.equals(mLastPostedFingerprints.get(command), fingerprint)) {
                Timber.d(command + " unchanged since last post, not sent");
                return;
            }
        }

        ComethMessage message = mMessageFactory.getComethMessage(changeRequest, fingerprint, withList);
        if (post(message) && fingerprint != null) {
            mLastPostedFingerprints.put(command, fingerprint);
        }
    }

    private abstract class PostJob extends Job {
        PostJob() {
            super(new Params(PRIORITY).requireNetwork().groupBy(GROUP));
        }

        @Override
        public void onAdded() {
        }

        @Override
        protected void onCancel(int cancelReason, Throwable throwable) {
            Timber.w("Post cancelled (" + cancelReason + "): " + throwable);
        }

        /**
         * A post that failed for want of a connection is tried again; any other failure drops it.
         */
        @Override
        protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
            return throwable instanceof IOException ? RetryConstraint.RETRY : RetryConstraint.CANCEL;
        }
    }

    private class ChangeRequestJob extends PostJob {
        private final ChangeRequest mChangeRequest;

        ChangeRequestJob(ChangeRequest changeRequest) {
            mChangeRequest = changeRequest;
        }

        @Override
        public void onRun() throws Throwable {
            process(mChangeRequest);
        }
    }

    private class ComethMessageJob extends PostJob {
        private final ComethMessage mMessage;

        ComethMessageJob(ComethMessage message) {
            mMessage = message;
        }

        @Override
        public void onRun() throws Throwable {
            post(mMessage);
        }
    }

    public interface ErrorHandler {
        /** The server no longer knows the user (401). */
        void onUnauthorized();
        /** The app is below the server's minimum version (426). */
        void onInvalidClient();
        /** The device was removed on the desktop side (410). */
        void onStopRequested();
    }
}
