/*
 * Dagger members injector for ReachLoginActivity. The constructor keeps five providers, one per
 * injected field. injectMembers asks each provider for a value and writes it straight into the
 * activity's package-visible fields, in the order the fields are declared. The static inject
 * methods do the same for one field at a time, taking the provider as an argument rather than
 * using one held by an instance.
 */
package se.melterel.reach.controller;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.melterel.reach.User;
import se.melterel.reach.UserPersister;
import se.melterel.reach.net.RestClient;
import se.melterel.reach.provider.ReachSettingsData;
import se.melterel.reach.util.NetworkManager;

/**
 * Fills the five injected fields of a ReachLoginActivity from the providers given at construction.
 */
public final class ReachLoginActivity_MembersInjector implements MembersInjector<ReachLoginActivity> {
  private final Provider<RestClient> mRestClientProvider;

  private final Provider<User> mUserProvider;

  private final Provider<UserPersister> mUserPersisterProvider;

  private final Provider<ReachSettingsData> mReachSettingsDataProvider;

  private final Provider<NetworkManager> mNetworkManagerProvider;

  public ReachLoginActivity_MembersInjector(
      Provider<RestClient> mRestClientProvider,
      Provider<User> mUserProvider,
      Provider<UserPersister> mUserPersisterProvider,
      Provider<ReachSettingsData> mReachSettingsDataProvider,
      Provider<NetworkManager> mNetworkManagerProvider) {
    // Checked only when Java assertions are enabled; otherwise a null provider is kept and fails
    // on its first get().
    assert mRestClientProvider != null;
    this.mRestClientProvider = mRestClientProvider;
    assert mUserProvider != null;
    this.mUserProvider = mUserProvider;
    assert mUserPersisterProvider != null;
    this.mUserPersisterProvider = mUserPersisterProvider;
    assert mReachSettingsDataProvider != null;
    this.mReachSettingsDataProvider = mReachSettingsDataProvider;
    assert mNetworkManagerProvider != null;
    this.mNetworkManagerProvider = mNetworkManagerProvider;
  }

  public static MembersInjector<ReachLoginActivity> create(
      Provider<RestClient> mRestClientProvider,
      Provider<User> mUserProvider,
      Provider<UserPersister> mUserPersisterProvider,
      Provider<ReachSettingsData> mReachSettingsDataProvider,
      Provider<NetworkManager> mNetworkManagerProvider) {
    // Same as calling the constructor, with the result typed as MembersInjector.
    return new ReachLoginActivity_MembersInjector(mRestClientProvider, mUserProvider,
        mUserPersisterProvider, mReachSettingsDataProvider, mNetworkManagerProvider);
  }

  @Override
  public void injectMembers(ReachLoginActivity instance) {
    // Fails before any provider is touched, so no field is half-set on a null target.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on every injection, so injecting the same activity twice fetches fresh
    // values from each provider.
    instance.mRestClient = mRestClientProvider.get();
    instance.mUser = mUserProvider.get();
    instance.mUserPersister = mUserPersisterProvider.get();
    instance.mReachSettingsData = mReachSettingsDataProvider.get();
    instance.mNetworkManager = mNetworkManagerProvider.get();
  }

  /**
   * Sets only mRestClient; the four other fields are not changed.
   */
  public static void injectMRestClient(ReachLoginActivity instance,
      Provider<RestClient> mRestClientProvider) {
    instance.mRestClient = mRestClientProvider.get();
  }

  public static void injectMUser(ReachLoginActivity instance, Provider<User> mUserProvider) {
    instance.mUser = mUserProvider.get();
  }

  public static void injectMUserPersister(ReachLoginActivity instance,
      Provider<UserPersister> mUserPersisterProvider) {
    instance.mUserPersister = mUserPersisterProvider.get();
  }

  public static void injectMReachSettingsData(ReachLoginActivity instance,
      Provider<ReachSettingsData> mReachSettingsDataProvider) {
    instance.mReachSettingsData = mReachSettingsDataProvider.get();
  }

  /**
   * The provider is passed per call, so a different one may be used on each call.
   */
  public static void injectMNetworkManager(ReachLoginActivity instance,
      Provider<NetworkManager> mNetworkManagerProvider) {
    instance.mNetworkManager = mNetworkManagerProvider.get();
  }
}
