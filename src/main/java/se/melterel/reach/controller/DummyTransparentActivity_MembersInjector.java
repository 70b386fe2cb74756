/*
 * Fills DummyTransparentActivity's injected ReachNotificationManager field from a provider. The
 * activity asks the application component to inject it in onCreate, before it handles its intent,
 * so the field is set by the time a permission notification may be needed.
 */
package se.melterel.reach.controller;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.melterel.reach.service.ReachNotificationManager;

public final class DummyTransparentActivity_MembersInjector implements MembersInjector<DummyTransparentActivity> {
  private final Provider<ReachNotificationManager> mReachNotificationManagerProvider;

  public DummyTransparentActivity_MembersInjector(Provider<ReachNotificationManager> mReachNotificationManagerProvider) {
    // The assert runs only when assertions are enabled; otherwise a null provider fails later, in
    // injectMembers, with a NullPointerException.
    assert mReachNotificationManagerProvider != null;
    this.mReachNotificationManagerProvider = mReachNotificationManagerProvider;
  }

  public static MembersInjector<DummyTransparentActivity> create(Provider<ReachNotificationManager> mReachNotificationManagerProvider) {  
      return new DummyTransparentActivity_MembersInjector(mReachNotificationManagerProvider);
  }

  @Override
  public void injectMembers(DummyTransparentActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls get() on every injection; whether this yields a shared instance depends on the
    // provider.
    instance.mReachNotificationManager = mReachNotificationManagerProvider.get();
  }

  /**
   * Static variant that sets the same field without checking the activity for null.
   */
  public static void injectMReachNotificationManager(DummyTransparentActivity instance, Provider<ReachNotificationManager> mReachNotificationManagerProvider) {
    instance.mReachNotificationManager = mReachNotificationManagerProvider.get();
  }
}
