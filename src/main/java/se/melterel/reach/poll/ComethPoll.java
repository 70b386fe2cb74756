package se.melterel.reach.poll;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

import se.melterel.cometh.ComethMessage;
import se.melterel.reach.provider.ReachSettingsData;
import se.melterel.reach.util.RoamingManager;

import timber.log.Timber;

/**
 * Continuously receives data from the server as long as activity takes place.
 * Sends all received data to the poll listener.
 */
public class ComethPoll implements Runnable {
	
	/** Short-hand log identifier */
    private static final String TAG = ComethPoll.class.getSimpleName();
	
	/** Poll running state */
	private volatile boolean mRunning;

	/** Poll registration time monitor */
	private static long sPollStartTime;
	
	/** Polling listener, notified of server data */
	private PollListener mListener;
	
	public interface PollListener {
		void onServerData(ComethMessage incomingComethMessage);
	}
    
    private final PollClient mPollClient;
    private final ReachSettingsData mReachSettingsData;
    private final RoamingManager mRoamingManager;

    private volatile Call<ComethMessage> request;

    /**
     * Constructor
     */
    public ComethPoll(PollClient pollClient, ReachSettingsData reachSettingsData, RoamingManager roamingManager) {
        mPollClient = pollClient;
        mReachSettingsData = reachSettingsData;
        mRoamingManager = roamingManager;
    }
	
	/**
	 * Initializes and sets running state to true.
	 */
	public synchronized void init() {
		// mRunning starts false, so init() must run before run(). Otherwise the loop exits at
		// once.
		if (!mRunning) {
			mRunning = true;
			Timber.i("Init-P");
		}
	}
	
	/**
	 * Halts execution of polling, will notify receiver thread to halt and exit.
	 */
	public void halt() {
		Timber.d("halt(): Will abort long poll request");
		mRunning = false;
		Timber.i("Halt-P: Disconnecting");

		// Cancelling the blocked call makes execute() fail, so the loop ends without waiting for
		// the server to answer.
		if(request != null) {
		    request.cancel();
        }
	}
	
	public boolean isRunning() {
		return mRunning;
	}
	
	@Override
	public void run() {
        // One long poll per pass. It reconnects after every 200 response and exits on failure, on
        // any other status, after halt(), or once data is no longer allowed.
        while (mRunning && mRoamingManager.isDataAllowed()) {
            onPollConnecting();

            Response<ComethMessage> response = null;
            try {
                // The call is kept in a field so halt() on another thread can cancel it while
                // execute() blocks. A halt() that came before the field was set cancels it here.
                request = mPollClient.pollRequest();
                if (!mRunning) {
                    request.cancel();
                }
                response = request.execute();
            } catch (IOException ex) {
                // An IOException, including one from a cancelled call, leaves response null, which
                // stops the loop below.
                ex.printStackTrace();
            }

            // This runs before the listener gets the message, so sPollStartTime is already -1
            // while the message is handled.
            onPollClosing();
            handlePollResponse(response);
        }
        Timber.d("Long poll has been disconnected, no longer checking for incoming messages");
        mRunning = false;
	}

    /**
     * Only status 200 delivers a message and keeps polling. A null response or any other status
     * clears mRunning, so run() exits.
     */
    private void handlePollResponse(Response<ComethMessage> response) {
        // A null response means the request failed or was aborted, so stop the thread
        if (response == null) {
            mRunning = false;
        }
        // Otherwise, we have code!
        else {
            int status = response.code();
            // All good!
            if (status == 200) {
                Timber.d("Long poll returned a response (Status: " + status + "), will handle message and reconnect poll");
                onMessageReceived(response);
            } else {
                mRunning = false;
            }
        }
    }

    /**
     * New long poll getting ready to start
     */
    private synchronized void onPollConnecting() {
        // diff in ms -> m
        long lastActivity = (System.currentTimeMillis() - mReachSettingsData.getLastKnownServerActivityTime(0l)) / 1000 / 60;
        // The value is in minutes since the last known server activity, e.g. 150000 ms gives 2. A
        // stored time of 0 gives minutes since the epoch.
        Timber.d("1. Starting long poll (A=" + lastActivity + ")");
        Timber.i("--> Connecting (A=" + lastActivity + ")");
        // The field is static, so the running state and uptime reflect the latest poll of any
        // instance.
        sPollStartTime = System.currentTimeMillis();
    }

    /**
     * Long poll has terminated.
     */
    private synchronized void onPollClosing() {
        // diff in ms -> m
        long lastActivity = (System.currentTimeMillis() - mReachSettingsData.getLastKnownServerActivityTime(0l)) / 1000 / 60;
        // Uptime is read before sPollStartTime is reset below, so the string is not null here.
        Timber.d("2. Long poll returned (Uptime was " + getPollUptimeString() + ")");
        Timber.i("--> Returned (A=" + lastActivity + ", " + getPollUptimeString() + ")");
        // -1 marks that no poll is in progress. getPollRunning() only accepts positive values.
        sPollStartTime = -1;
    }
	
	public static synchronized boolean getPollRunning() {
		if (sPollStartTime > 0) return true; else return false;
	}
	
	public static synchronized long getPollUptime() {
		return System.currentTimeMillis() - sPollStartTime;
	}
	
	/**
	 * Returns null when no poll is running. Example: 125250 ms gives "2m 5s 250ms".
	 */
	public static String getPollUptimeString() {
		if (!getPollRunning()) return null;
		
		long uptime = getPollUptime();
		long ms = uptime % 1000;
		uptime /= 1000;
		long s = uptime % 60;
		uptime /= 60;
		long m = uptime;
		return m + "m " + s + "s " + ms + "ms";
	}
	
	public void setPollListener(PollListener pollListener) {
		mListener = pollListener;
	}

    /**
     * Called whenever a new cometh message has been received.
     * Passes the message body on to the poll listener, if any.
     */
    private void onMessageReceived(Response<ComethMessage> response) {
        if (mListener != null)
            mListener.onServerData(response.body());
    }
}
