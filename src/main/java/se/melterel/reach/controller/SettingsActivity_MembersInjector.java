/*
 * Fills a SettingsActivity's settings and network-manager fields from two providers, either both
 * at once through injectMembers or one at a time through the static helpers. The injector keeps
 * the providers it was built with and calls get() on each at every injection, so whether the
 * activity shares objects with others depends on those providers.
 */
package se.melterel.reach.controller;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.melterel.reach.provider.ReachSettings;
import se.melterel.reach.util.NetworkManager;

public final class SettingsActivity_MembersInjector implements MembersInjector<SettingsActivity> {

  private final Provider<ReachSettings> mReachSettingsProvider;

  private final Provider<NetworkManager> mNetworkManagerProvider;

  public SettingsActivity_MembersInjector(
      Provider<ReachSettings> mReachSettingsProvider,
      Provider<NetworkManager> mNetworkManagerProvider) {
    // These asserts run only when assertions are enabled; otherwise a null provider is stored and
    // the failure shows up later, at get().
    assert mReachSettingsProvider != null;
    this.mReachSettingsProvider = mReachSettingsProvider;
    assert mNetworkManagerProvider != null;
    this.mNetworkManagerProvider = mNetworkManagerProvider;
  }

  public static MembersInjector<SettingsActivity> create(
      Provider<ReachSettings> mReachSettingsProvider,
      Provider<NetworkManager> mNetworkManagerProvider) {
    return new SettingsActivity_MembersInjector(
        mReachSettingsProvider, mNetworkManagerProvider);
  }

  @Override
  public void injectMembers(SettingsActivity instance) {
    // Rejects a null target with a message before either provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mReachSettings = mReachSettingsProvider.get();
    instance.mNetworkManager = mNetworkManagerProvider.get();
  }

  public static void injectMReachSettings(SettingsActivity instance,
      Provider<ReachSettings> mReachSettingsProvider) {
    instance.mReachSettings = mReachSettingsProvider.get();
  }

  public static void injectMNetworkManager(SettingsActivity instance,
      Provider<NetworkManager> mNetworkManagerProvider) {
    instance.mNetworkManager = mNetworkManagerProvider.get();
  }
}
