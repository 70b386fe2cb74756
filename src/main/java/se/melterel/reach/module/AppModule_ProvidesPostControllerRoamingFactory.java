/*
 * Creates PostControllerRoaming for Dagger by resolving the settings data, the network manager and
 * the roaming manager from three providers. It passes them, in that order, to
 * AppModule.providesPostControllerRoaming. The constructor only records the module and providers
 * as final fields. On each call, get() does the resolving and rejects a null result.
 */
package se.melterel.reach.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.melterel.reach.data.controller.PostControllerRoaming;
import se.melterel.reach.provider.ReachSettingsData;
import se.melterel.reach.util.NetworkManager;
import se.melterel.reach.util.RoamingManager;

/** Supplies PostControllerRoaming by calling AppModule.providesPostControllerRoaming. */
public final class AppModule_ProvidesPostControllerRoamingFactory implements Factory<PostControllerRoaming> {
  /**
   * The module whose providesPostControllerRoaming method actually builds the object.
   */
  private final AppModule module;
  private final Provider<ReachSettingsData> reachSettingsDataProvider;
  private final Provider<NetworkManager> networkManagerProvider;
  private final Provider<RoamingManager> roamingManagerProvider;

  public AppModule_ProvidesPostControllerRoamingFactory(
      AppModule module,
      Provider<ReachSettingsData> reachSettingsDataProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<RoamingManager> roamingManagerProvider) {
    // These asserts do nothing unless the JVM enables assertions, so they cannot be relied on to
    // catch null providers.
    assert module != null;
    this.module = module;
    assert reachSettingsDataProvider != null;
    this.reachSettingsDataProvider = reachSettingsDataProvider;
    assert networkManagerProvider != null;
    this.networkManagerProvider = networkManagerProvider;
    assert roamingManagerProvider != null;
    this.roamingManagerProvider = roamingManagerProvider;
  }

  @Override
  public PostControllerRoaming get() {
    // All three providers are queried on each call. If any of them builds a new object, each get()
    // produces a controller with fresh dependencies. A null from the module raises
    // NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.providesPostControllerRoaming(reachSettingsDataProvider.get(), networkManagerProvider.get(), roamingManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PostControllerRoaming> create(
      AppModule module,
      Provider<ReachSettingsData> reachSettingsDataProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<RoamingManager> roamingManagerProvider) {
    return new AppModule_ProvidesPostControllerRoamingFactory(module, reachSettingsDataProvider, networkManagerProvider, roamingManagerProvider);
  }
}
