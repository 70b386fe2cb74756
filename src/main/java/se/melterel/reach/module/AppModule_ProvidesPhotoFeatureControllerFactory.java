/*
 * Creates the PostControllerPhoto object for Dagger by pulling ReachSettings and NetworkManager
 * from their providers and passing them to AppModule.providesPhotoFeatureController. The
 * constructor only records the module and providers. On every call, get() resolves both
 * dependencies again and null-checks the result.
 */
package se.melterel.reach.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.melterel.reach.data.controller.PostControllerPhoto;
import se.melterel.reach.provider.ReachSettings;
import se.melterel.reach.util.NetworkManager;

/** Supplies PostControllerPhoto by calling AppModule.providesPhotoFeatureController. */
public final class AppModule_ProvidesPhotoFeatureControllerFactory implements Factory<PostControllerPhoto> {
  private final AppModule module;
  private final Provider<ReachSettings> reachSettingsProvider;
  private final Provider<NetworkManager> networkManagerProvider;

  public AppModule_ProvidesPhotoFeatureControllerFactory(
      AppModule module,
      Provider<ReachSettings> reachSettingsProvider,
      Provider<NetworkManager> networkManagerProvider) {
    // The assert statements are skipped unless assertions are enabled. They state the non-null
    // requirement rather than enforce it in normal runs.
    assert module != null;
    this.module = module;
    assert reachSettingsProvider != null;
    this.reachSettingsProvider = reachSettingsProvider;
    assert networkManagerProvider != null;
    this.networkManagerProvider = networkManagerProvider;
  }

  @Override
  public PostControllerPhoto get() {
    // Settings are fetched before the network manager because Java evaluates arguments left to
    // right. A null from the module becomes a NullPointerException carrying the message below.
    return Preconditions.checkNotNull(
        module.providesPhotoFeatureController(reachSettingsProvider.get(), networkManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PostControllerPhoto> create(
      AppModule module,
      Provider<ReachSettings> reachSettingsProvider,
      Provider<NetworkManager> networkManagerProvider) {
    return new AppModule_ProvidesPhotoFeatureControllerFactory(module, reachSettingsProvider, networkManagerProvider);
  }
}
