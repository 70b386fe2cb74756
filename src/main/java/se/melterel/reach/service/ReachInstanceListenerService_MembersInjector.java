/*
 * Fills the three @Inject fields of a ReachInstanceListenerService, the User, UserPersister and
 * RestClient, from Dagger Providers. The fields are package-private, so they are written directly.
 * injectMembers gets one value from each provider per call. The static injectX methods set one
 * field each from a given provider.
 */
package se.melterel.reach.service;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.melterel.reach.User;
import se.melterel.reach.UserPersister;
import se.melterel.reach.net.RestClient;

public final class ReachInstanceListenerService_MembersInjector implements MembersInjector<ReachInstanceListenerService> {
  private final Provider<User> mUserProvider;
  private final Provider<UserPersister> mUserPersisterProvider;
  private final Provider<RestClient> mRestClientProvider;

  public ReachInstanceListenerService_MembersInjector(
      Provider<User> mUserProvider,
      Provider<UserPersister> mUserPersisterProvider,
      Provider<RestClient> mRestClientProvider) {
    // These checks take effect only when Java assertions are enabled.
    assert mUserProvider != null;
    this.mUserProvider = mUserProvider;
    assert mUserPersisterProvider != null;
    this.mUserPersisterProvider = mUserPersisterProvider;
    assert mRestClientProvider != null;
    this.mRestClientProvider = mRestClientProvider;
  }

  public static MembersInjector<ReachInstanceListenerService> create(
      Provider<User> mUserProvider,
      Provider<UserPersister> mUserPersisterProvider,
      Provider<RestClient> mRestClientProvider) {
    return new ReachInstanceListenerService_MembersInjector(
        mUserProvider, mUserPersisterProvider, mRestClientProvider);
  }

  @Override
  public void injectMembers(ReachInstanceListenerService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The service reads these fields only after onCreate has run this injection, so the assignment
    // order here has no effect on it.
    instance.mUser = mUserProvider.get();
    instance.mUserPersister = mUserPersisterProvider.get();
    instance.mRestClient = mRestClientProvider.get();
  }

  public static void injectMUser(ReachInstanceListenerService instance,
      Provider<User> mUserProvider) {
    instance.mUser = mUserProvider.get();
  }

  public static void injectMUserPersister(ReachInstanceListenerService instance,
      Provider<UserPersister> mUserPersisterProvider) {
    instance.mUserPersister = mUserPersisterProvider.get();
  }

  public static void injectMRestClient(ReachInstanceListenerService instance,
      Provider<RestClient> mRestClientProvider) {
    instance.mRestClient = mRestClientProvider.get();
  }
}
