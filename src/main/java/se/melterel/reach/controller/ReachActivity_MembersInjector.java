/*
 * Dagger members injector for ReachActivity: the three providers given at construction are kept,
 * and injectMembers takes one value from each and writes it into the activity's fields. The static
 * inject methods set a single field from a provider passed in per call, leaving the other fields
 * as they are.
 */
package se.melterel.reach.controller;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.melterel.reach.ReachCore;
import se.melterel.reach.User;
import se.melterel.reach.provider.ReachSettingsData;

/**
 * Fills the injected fields of a ReachActivity, mReachCore of LogoutableActivity included.
 */
public final class ReachActivity_MembersInjector implements MembersInjector<ReachActivity> {
  private final Provider<ReachCore> mReachCoreProvider;

  private final Provider<ReachSettingsData> mReachSettingsDataProvider;

  private final Provider<User> mUserProvider;

  public ReachActivity_MembersInjector(
      Provider<ReachCore> mReachCoreProvider,
      Provider<ReachSettingsData> mReachSettingsDataProvider,
      Provider<User> mUserProvider) {
    // These asserts run only when assertions are enabled; otherwise a null provider is stored and
    // fails later, at get().
    assert mReachCoreProvider != null;
    this.mReachCoreProvider = mReachCoreProvider;
    assert mReachSettingsDataProvider != null;
    this.mReachSettingsDataProvider = mReachSettingsDataProvider;
    assert mUserProvider != null;
    this.mUserProvider = mUserProvider;
  }

  public static MembersInjector<ReachActivity> create(
      Provider<ReachCore> mReachCoreProvider,
      Provider<ReachSettingsData> mReachSettingsDataProvider,
      Provider<User> mUserProvider) {
    // Equivalent to calling the constructor; it only returns the result typed as the interface.
    return new ReachActivity_MembersInjector(
        mReachCoreProvider, mReachSettingsDataProvider, mUserProvider);
  }

  @Override
  public void injectMembers(ReachActivity instance) {
    // A null activity is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    ((LogoutableActivity) instance).mReachCore = mReachCoreProvider.get();
    // Values are fetched at injection time, so every call of injectMembers calls get() on each
    // provider again.
    instance.mReachSettingsData = mReachSettingsDataProvider.get();
    instance.mUser = mUserProvider.get();
  }

  /**
   * Sets only mReachSettingsData; mReachCore and mUser keep whatever they held.
   */
  public static void injectMReachSettingsData(ReachActivity instance,
      Provider<ReachSettingsData> mReachSettingsDataProvider) {
    instance.mReachSettingsData = mReachSettingsDataProvider.get();
  }

  public static void injectMUser(ReachActivity instance, Provider<User> mUserProvider) {
    instance.mUser = mUserProvider.get();
  }
}
