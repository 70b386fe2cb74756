/*
 * Base activity that reacts to logout. It listens for the local ReachCore.LOGOUT_ACTION broadcast
 * and calls the subclass's onLoggedOut if it is not paused. On each resume it also asks ReachCore
 * whether a logout happened meanwhile. Injection in onCreate has to come before onResume, which
 * reads mReachCore.
 */
package se.melterel.reach.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import javax.inject.Inject;

import se.melterel.reach.ReachApplication;
import se.melterel.reach.ReachCore;

import timber.log.Timber;

/**
 * Abstract base class for activities which should be finished on logout.
 */
public abstract class LogoutableActivity extends AbstractPermissionActivity {

	@Inject ReachCore mReachCore;

	private LogoutReceiver mLogoutReceiver;
	/**
	 * True from onPause until the next onResume; a broadcast received while paused is skipped, and
	 * the isLoggedOut check in onResume catches it instead.
	 */
	private boolean mPaused;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((ReachApplication)getApplication()).getAppComponent().inject(this);
		mLogoutReceiver = new LogoutReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(mLogoutReceiver,
				new IntentFilter(ReachCore.LOGOUT_ACTION));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mLogoutReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPaused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		mPaused = false;

		if (mReachCore.isLoggedOut()) {
			Timber.d("Resume with logout pending");
			onLoggedOut();
		}
	}

	public abstract void onLoggedOut();

	private class LogoutReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Timber.d("onReceive, " + intent.getAction());
			if (!mPaused) {
				Timber.d("onLoggedOut");
				onLoggedOut();
			}
			// The receiver removes itself after the first logout broadcast, whether or not
			// onLoggedOut ran, so later broadcasts reach nothing; onDestroy unregisters it again.
			LocalBroadcastManager.getInstance(LogoutableActivity.this).unregisterReceiver(mLogoutReceiver);
		}
	}

}
