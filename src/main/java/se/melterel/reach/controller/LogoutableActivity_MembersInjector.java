/*
 * Sets LogoutableActivity's injected ReachCore field from a provider when the activity calls
 * inject on the application component in onCreate.
 */
package se.melterel.reach.controller;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.melterel.reach.ReachCore;

public final class LogoutableActivity_MembersInjector implements MembersInjector<LogoutableActivity> {
  private final Provider<ReachCore> mReachCoreProvider;

  public LogoutableActivity_MembersInjector(Provider<ReachCore> mReachCoreProvider) {
    // Checked only when assertions are enabled; a null provider otherwise fails at injection time.
    assert mReachCoreProvider != null;
    this.mReachCoreProvider = mReachCoreProvider;
  }

  public static MembersInjector<LogoutableActivity> create(Provider<ReachCore> mReachCoreProvider) {  
      return new LogoutableActivity_MembersInjector(mReachCoreProvider);
  }

  @Override
  public void injectMembers(LogoutableActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Reached only for a non-null activity; the static injectMReachCore below sets the same field
    // without that check.
    instance.mReachCore = mReachCoreProvider.get();
  }

  public static void injectMReachCore(LogoutableActivity instance, Provider<ReachCore> mReachCoreProvider) {
    instance.mReachCore = mReachCoreProvider.get();
  }
}
