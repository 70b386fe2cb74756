/*
 * Sets the single @Inject User field of a ReachBootupReceiver from a Dagger Provider.
 * injectMembers throws on a null receiver and otherwise calls get() once.
 */
package se.melterel.reach.service;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.melterel.reach.User;

public final class ReachBootupReceiver_MembersInjector implements MembersInjector<ReachBootupReceiver> {
  private final Provider<User> mUserProvider;

  public ReachBootupReceiver_MembersInjector(Provider<User> mUserProvider) {
    // Checked only when Java assertions are enabled.
    assert mUserProvider != null;
    this.mUserProvider = mUserProvider;
  }

  public static MembersInjector<ReachBootupReceiver> create(Provider<User> mUserProvider) {
    return new ReachBootupReceiver_MembersInjector(mUserProvider);
  }

  @Override
  public void injectMembers(ReachBootupReceiver instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mUser = mUserProvider.get();
  }

  public static void injectMUser(ReachBootupReceiver instance, Provider<User> mUserProvider) {
    instance.mUser = mUserProvider.get();
  }
}
