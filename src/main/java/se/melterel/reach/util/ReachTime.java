/*
 * Keeps the server clock as an offset from the device clock, set on each sync and added on every
 * read.
 */
package se.melterel.reach.util;

import timber.log.Timber;

public class ReachTime {
	private static final String TAG = ReachTime.class.getSimpleName();
	
	private long mTimeOffset = 0L;
	
	public long getCurrentServerTime() {
		return System.currentTimeMillis() + mTimeOffset;
	}
	
	public void setServerTime(long serverTime) {
		// A server time 5000 ms ahead of the device clock gives an offset of 5000.
		mTimeOffset = serverTime - System.currentTimeMillis();
        
		Timber.d("Synced time, offset is: " + mTimeOffset);		
	}
}
