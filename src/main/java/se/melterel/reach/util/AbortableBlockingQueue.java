/*
 * Unbounded FIFO queue guarded by the object's monitor; take blocks until an element arrives, and
 * abort wakes every waiting taker. After abort, put drops new elements and a fresh take returns
 * null at once, but a taker that was already waiting still drains anything left queued before it
 * gets null.
 */
package se.melterel.reach.util;

import java.util.LinkedList;

import timber.log.Timber;

public class AbortableBlockingQueue<T> {
	private static final String TAG = AbortableBlockingQueue.class.getSimpleName();
	
	private LinkedList<T> mQueue = new LinkedList<T>();
	private volatile boolean mAborted = false;
	private String mName;
	
	public AbortableBlockingQueue(String name) {
		this.mName = name;
	}
	
	public AbortableBlockingQueue() {
		this("");
	}
	
	public synchronized T take() {
		if(mAborted) {
			return null;
		}
		
		while(true) {
			if(!mQueue.isEmpty()) {
				return mQueue.removeFirst();
			}

			try {
				// An interrupt is logged and swallowed, so the loop re-checks and waits again;
				// only a put or abort ends the wait.
				wait();
			} catch(InterruptedException e) {
				Timber.d("[QUEUE " + mName + "] Wait was interrupted");
			}
			
			if(mQueue.isEmpty() && mAborted) return null;
		} 
	}
	
	public synchronized void put(T object) {
		if(object == null || mAborted) return;
		
		mQueue.addLast(object);
		notifyAll();
	}
	
	public synchronized void abort() {
		mAborted = true;
		notifyAll();
	}
	
	public synchronized boolean isEmpty() {
		return mQueue.isEmpty();
	}
	
	public synchronized int getSize() {
		return mQueue.size();
	}
}
