/*
 * A volatile data-allowed flag, false until allowData, readable across threads.
 */
package se.melterel.reach.util;

public class RoamingManager {
	private volatile boolean mDataAllowed;

	public void allowData() {
		mDataAllowed = true;
	}
	
	public void disallowData() {
		mDataAllowed = false;
	}
	
	public boolean isDataAllowed() {
		return mDataAllowed;
	}
}
