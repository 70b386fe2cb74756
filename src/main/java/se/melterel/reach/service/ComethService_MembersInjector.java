/*
 * Fills the five @Inject fields of a ComethService from Dagger Providers. The fields are
 * package-private, so this class, in the same package, assigns them directly. The constructor
 * keeps one provider per dependency. injectMembers calls get() on each provider once per call and
 * writes the results, in the order poll client, Cometh settings, settings data, user, roaming
 * manager. The static injectX methods set a single field from a given provider, for callers that
 * inject one member at a time.
 */
package se.melterel.reach.service;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.melterel.reach.User;
import se.melterel.reach.configuration.ComethSettings;
import se.melterel.reach.poll.PollClient;
import se.melterel.reach.provider.ReachSettingsData;
import se.melterel.reach.util.RoamingManager;

public final class ComethService_MembersInjector implements MembersInjector<ComethService> {
  private final Provider<PollClient> mPollClientProvider;
  private final Provider<ComethSettings> mComethSettingsProvider;
  private final Provider<ReachSettingsData> mReachSettingsDataProvider;
  private final Provider<User> mUserProvider;
  private final Provider<RoamingManager> mRoamingManagerProvider;

  public ComethService_MembersInjector(
      Provider<PollClient> mPollClientProvider,
      Provider<ComethSettings> mComethSettingsProvider,
      Provider<ReachSettingsData> mReachSettingsDataProvider,
      Provider<User> mUserProvider,
      Provider<RoamingManager> mRoamingManagerProvider) {
    // These null checks run only when Java assertions are enabled; otherwise a null provider is
    // stored and fails later in injectMembers.
    assert mPollClientProvider != null;
    this.mPollClientProvider = mPollClientProvider;
    assert mComethSettingsProvider != null;
    this.mComethSettingsProvider = mComethSettingsProvider;
    assert mReachSettingsDataProvider != null;
    this.mReachSettingsDataProvider = mReachSettingsDataProvider;
    assert mUserProvider != null;
    this.mUserProvider = mUserProvider;
    assert mRoamingManagerProvider != null;
    this.mRoamingManagerProvider = mRoamingManagerProvider;
  }

  public static MembersInjector<ComethService> create(
      Provider<PollClient> mPollClientProvider,
      Provider<ComethSettings> mComethSettingsProvider,
      Provider<ReachSettingsData> mReachSettingsDataProvider,
      Provider<User> mUserProvider,
      Provider<RoamingManager> mRoamingManagerProvider) {
    return new ComethService_MembersInjector(
        mPollClientProvider,
        mComethSettingsProvider,
        mReachSettingsDataProvider,
        mUserProvider,
        mRoamingManagerProvider);
  }

  @Override
  public void injectMembers(ComethService instance) {
    // A null target fails at once with a clear message, before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call to get() may return a new or a shared instance, depending on how the component
    // binds that type.
    instance.mPollClient = mPollClientProvider.get();
    instance.mComethSettings = mComethSettingsProvider.get();
    instance.mReachSettingsData = mReachSettingsDataProvider.get();
    instance.mUser = mUserProvider.get();
    instance.mRoamingManager = mRoamingManagerProvider.get();
  }

  public static void injectMPollClient(ComethService instance,
      Provider<PollClient> mPollClientProvider) {
    instance.mPollClient = mPollClientProvider.get();
  }

  public static void injectMComethSettings(ComethService instance,
      Provider<ComethSettings> mComethSettingsProvider) {
    instance.mComethSettings = mComethSettingsProvider.get();
  }

  public static void injectMReachSettingsData(ComethService instance,
      Provider<ReachSettingsData> mReachSettingsDataProvider) {
    instance.mReachSettingsData = mReachSettingsDataProvider.get();
  }

  public static void injectMUser(ComethService instance, Provider<User> mUserProvider) {
    instance.mUser = mUserProvider.get();
  }

  public static void injectMRoamingManager(ComethService instance,
      Provider<RoamingManager> mRoamingManagerProvider) {
    instance.mRoamingManager = mRoamingManagerProvider.get();
  }
}
