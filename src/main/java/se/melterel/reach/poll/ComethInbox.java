package se.melterel.reach.poll;

import se.melterel.cometh.ComethMessage;
import se.melterel.reach.util.AbortableBlockingQueue;

import timber.log.Timber;

/**
 * Handles incoming data and message processing independently from the long poll receive
 * processing.
 */
public class ComethInbox implements Runnable {

	/** Short-hand log identifier */
    private static final String TAG = ComethInbox.class.getSimpleName();
	
	/** Running state */
	private volatile boolean mRunning = true;
	
	/** Queue holding the incoming Cometh messages. */
	private AbortableBlockingQueue<ComethMessage> mQueue = new AbortableBlockingQueue<ComethMessage>("INBOX");
	
	/** Command receiver, which subscribes and receives incoming inbox commands */
	private ComethCommandReceiver mCommandReceiver;
	
	/**
	 * Consumes queued messages on its own thread until take() yields null. That null is the only
	 * thing that clears mRunning, so it is the stop signal.
	 */
	public void run() {
		while(mRunning) {			
			ComethMessage incomingMessage = mQueue.take();
			
			if (incomingMessage != null) {
				// With no receiver set, the message is dropped and not kept for later.
				if (mCommandReceiver != null)
					mCommandReceiver.onCommandReceived(incomingMessage);
				
				else
					Timber.d("run(): No command receiver found, message will be ignored");
			}
			else {
				mRunning = false;
			}
			
			// Show queue diagnostics
			if (mQueue.getSize() > 3) {
				Timber.d("[INBOX] " + mQueue.getSize() + " objects in queue");
			}
		}
	}
	
	/**
	 * Aborts inbox execution immediately
	 */
	public void abort() {
		Timber.d("abort(): Cancelling inbox execution...");
		// Only the queue is aborted. mRunning is left alone, and the loop ends when take() then
		// yields null.
		mQueue.abort();
	}
	
	public boolean isRunning() {
		return mRunning;
	}
	
	public void put(ComethMessage comethMessage) {
		mQueue.put(comethMessage);
		
		// Show queue diagnostics
		if (mQueue.getSize() > 3)
			Timber.d("[INBOX] " + mQueue.getSize() + " objects in queue");
	}
	
	public void setCommandReceiver(ComethCommandReceiver commandReceiver) {
		mCommandReceiver = commandReceiver;
	}
	
	public static interface ComethCommandReceiver {
		void onCommandReceived(ComethMessage comethMessage);
	}
}
