/*
 * Dagger members injector for WizardActivity that keeps one User provider and writes a value from
 * it into mUser on each injection.
 */
package se.melterel.reach.controller;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.melterel.reach.User;

/**
 * Fills mUser on WizardActivity, which calls inject in onCreate.
 */
public final class WizardActivity_MembersInjector implements MembersInjector<WizardActivity> {
  private final Provider<User> mUserProvider;

  public WizardActivity_MembersInjector(Provider<User> mUserProvider) {
    // Checked only when assertions are enabled; otherwise a null provider fails at its first
    // get().
    assert mUserProvider != null;
    this.mUserProvider = mUserProvider;
  }

  public static MembersInjector<WizardActivity> create(Provider<User> mUserProvider) {
    return new WizardActivity_MembersInjector(mUserProvider);
  }

  @Override
  public void injectMembers(WizardActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mUser = mUserProvider.get();
  }

  /**
   * Static form taking the provider per call instead of the stored one.
   */
  public static void injectMUser(WizardActivity instance, Provider<User> mUserProvider) {
    instance.mUser = mUserProvider.get();
  }
}
