package se.melterel.reach;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import se.melterel.reach.net.RestClient;
import se.melterel.reach.service.ReachService;

import timber.log.Timber;

/**
 * Handles logout: unsets the preferred device, stops the service,
 * clears the user and notifies the UI.
 */
public class ReachCore {

	/**
	 * Local broadcast action, sent only inside this process, after the user has been cleared.
	 */
	public static final String LOGOUT_ACTION = "se.melterel.reach.LOGOUT_ACTION";

	private User mUser;
	private UserPersister mUserPersister;
	private final RestClient mRestClient;
	private final Context mContext;

	public ReachCore(final User user, final UserPersister userPersister, final RestClient restClient, final Context context) {
		mUser = user;
		mUserPersister = userPersister;
		mRestClient = restClient;
		mContext = context;
	}

	/**
	 * Log out and remove preferred device from the backend.
	 */
	public void logout() {
		Timber.d("Logout");
		unsetPreferredDevice();
	}

	private void unsetPreferredComplete() {
		// Order matters: the service stops first, then the cleared user is saved, so receivers of
		// LOGOUT_ACTION see isLoggedOut() as true.
		stopService();
		clearUser();
		notifyUI();
	}

	public boolean isLoggedOut() {
		// Reads the in-memory user, which clearUser updates before saving.
		return !mUser.isLoggedIn();
	}

	private void notifyUI() {
		Timber.d("notifyUI");
		Intent intent = new Intent(LOGOUT_ACTION);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	private void clearUser() {
		Timber.d("clearUser");
		mUser.logout();
		mUserPersister.saveUser(mUser);
	}

	private void stopService() {
		Timber.d("stopService");
		Intent serviceIntent = new Intent(mContext, ReachService.class);
		mContext.stopService(serviceIntent);
	}

	private void unsetPreferredDevice() {
		Timber.d("unsetPreferredDevice");
		Call<String> call = mRestClient.unSetPreferredDevice();
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				// The same local cleanup runs on any response, error status included, and on
				// failure, so logout completes even when the backend is unreachable.
				unsetPreferredComplete();
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				unsetPreferredComplete();
			}
		});
	}
}
