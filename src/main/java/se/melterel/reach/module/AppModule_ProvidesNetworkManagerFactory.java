/*
 * Hands out NetworkManager instances for Dagger by asking the held AppModule, passing it the
 * Application fetched from an injected provider. The constructor only stores references. All work
 * happens in get(), which runs the module method again on each call and rejects a null result.
 */
package se.melterel.reach.module;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.melterel.reach.util.NetworkManager;

/** Supplies NetworkManager by calling AppModule.providesNetworkManager. */
public final class AppModule_ProvidesNetworkManagerFactory implements Factory<NetworkManager> {
  private final AppModule module;
  private final Provider<Application> applicationProvider;

  public AppModule_ProvidesNetworkManagerFactory(
      AppModule module,
      Provider<Application> applicationProvider) {
    // These asserts run only when the JVM has assertions enabled. Without them a null argument is
    // stored here and fails later inside get().
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public NetworkManager get() {
    // Throws NullPointerException with this message if the module returns null. Nothing is cached
    // here, so each call yields whatever the module builds at that moment.
    return Preconditions.checkNotNull(
        module.providesNetworkManager(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<NetworkManager> create(
      AppModule module,
      Provider<Application> applicationProvider) {
    return new AppModule_ProvidesNetworkManagerFactory(module, applicationProvider);
  }
}
