package se.melterel.reach.poll;

import android.content.Context;

import se.melterel.cometh.ComethMessage;
import se.melterel.reach.provider.ReachSettingsData;
import se.melterel.reach.util.RoamingManager;

import timber.log.Timber;

/**
 * Owns the poll and inbox threads. Messages go from the poll thread into the inbox queue, so
 * command handling runs apart from the poll connection.
 */
public class ComethPollManager {

    /**
     * Short-hand log identifier
     */
    private static final String TAG = ComethPollManager.class.getSimpleName();

    private Context mContext;
    private ComethPoll mPoll;

    private CommandListener mCommandListener;

    // Thread controlling the polling
    private Thread mPollThread;

    //the thread which the inbox is executed
    private Thread mInboxThread;

    private ComethInbox mInbox;

    private ReachSettingsData mReachSettingsData;

    private RoamingManager mRoamingManager;

    private PollClient mPollClient;

    public ComethPollManager(Context context, PollClient pollClient, ReachSettingsData reachSettingsData, RoamingManager roamingManager) {
        mContext = context;
        mPollClient = pollClient;
        mReachSettingsData = reachSettingsData;
        mRoamingManager = roamingManager;
    }

    /**
     * Methods to start long polling
     */
    public void start() {
        // The inbox starts first, so the poll listener's inboxRunning() check already passes for
        // the first message.
        initInbox();
        initPoll();
    }

    /**
     * Determine if polling is running
     *
     * @return true if polling is running, or else false
     */
    public boolean running() {
        // True only while both threads are alive.
        return pollRunning() && inboxRunning();
    }

    /**
     * Methods to destroy long polling
     */
    public void destroy() {
        // The poll stops first, so no new message is put into an inbox that is being aborted.
        stopPoll();
        stopInbox();
    }

    /**
     * Set command listener, which receives commands from server and executes.
     *
     * @param commandListener the new command listener
     */
    public void setCommandListener(CommandListener commandListener) {
        mCommandListener = commandListener;
    }

    /**
     * Start the inbox message receiver component.
     */
    private void initInbox() {
        Timber.d("initInbox(): Starting inbox...");
        if (inboxRunning()) {
            Timber.d("initInbox(): Already running, will stop and restart...");
            stopInbox();
        }

        // Create and start the new inbox for incoming messages
        mInbox = new ComethInbox();
        // The command listener is read on each message, so it must be set before the first message
        // arrives.
        mInbox.setCommandReceiver(new ComethInbox.ComethCommandReceiver() {
            @Override
            public void onCommandReceived(ComethMessage comethMessage) {
                // Route execution to the command listener
                mCommandListener.onCommand(comethMessage);
            }
        });
        mInboxThread = new Thread(mInbox);
        mInboxThread.start();

        Timber.d("initInbox(): Inbox has started");
    }

    /**
     * Determine if inbox is running in separate thread
     *
     * @return true if thread is alive and running, or else false
     */
    private boolean inboxRunning() {
        return (mInboxThread != null && mInboxThread.isAlive());
    }

    /**
     * Stop the inbox running in another thread
     */
    private void stopInbox() {
        Timber.d("stopInbox(): Stopping inbox...");
        if (inboxRunning()) {
            // Abort ends the inbox loop. join() waits until the thread has finished the message it
            // is handling.
            mInbox.abort();
            try {
                mInboxThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mInboxThread = null;
        }
        Timber.d("stopInbox(): Inbox has stopped running");
    }

    /**
     * Start the long poll receiver thread.
     * Received messages are relayed to the inbox for processing.
     */
    private void initPoll() {
        Timber.d("initPoll(): Starting poll...");
        if (pollRunning()) {
            Timber.d("initPoll(): Already running, will stop and restart...");
            stopPoll();
        }

        // Create poll receiver and register with poll receiver listener, relay incoming data to inbox
        mPoll = new ComethPoll(mPollClient, mReachSettingsData, mRoamingManager);
        mPoll.setPollListener(new ComethPoll.PollListener() {

            @Override
            public void onServerData(ComethMessage comethMessage) {
                // Only relay data while the inbox is running
                if (inboxRunning()) {
                    mInbox.put(comethMessage);
                }
            }
        });
        // init() must come before the thread starts, or run() sees mRunning false and returns at
        // once.
        mPoll.init();

        // Start the poll on a separate thread, waiting and receiving data while the main thread does its thing.
        // The poll reconnects after each response as long as it is running and data is allowed
        mPollThread = new Thread(mPoll);
        mPollThread.start();
        Timber.d("initPoll(): Poll has started");
    }

    /**
     * Determine if polling is running in separate thread
     *
     * @return true if thread is alive and running, or else false
     */
    private boolean pollRunning() {
        return (mPollThread != null && mPollThread.isAlive());
    }

    /**
     * Stop polling running in another thread
     */
    private void stopPoll() {
        Timber.d("stopPoll(): Stopping poll...");
        if (pollRunning()) {
            // The thread is not joined. Clearing the reference makes pollRunning() report false at
            // once, while the old call is being cancelled.
            mPoll.halt();
            mPollThread = null;
        }
        Timber.d("stopPoll(): Poll has stopped running");
    }

    /**
     * Used to receive commands from the server
     */
    public interface CommandListener {
        void onCommand(ComethMessage comethMessage);
    }
}
