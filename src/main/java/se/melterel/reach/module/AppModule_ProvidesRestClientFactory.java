/*
 * Provides RestClient for Dagger by combining the User and the RestService, each from a provider,
 * through AppModule.providesRestClient. All fields are final and set only in the constructor.
 */
package se.melterel.reach.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.melterel.reach.User;
import se.melterel.reach.net.RestClient;
import se.melterel.reach.net.RestService;

/** Supplies RestClient by calling AppModule.providesRestClient. */
public final class AppModule_ProvidesRestClientFactory implements Factory<RestClient> {
  private final AppModule module;
  private final Provider<User> userProvider;
  private final Provider<RestService> restServiceProvider;

  public AppModule_ProvidesRestClientFactory(
      AppModule module,
      Provider<User> userProvider,
      Provider<RestService> restServiceProvider) {
    // These assert checks are active only with assertions enabled.
    assert module != null;
    this.module = module;
    assert userProvider != null;
    this.userProvider = userProvider;
    assert restServiceProvider != null;
    this.restServiceProvider = restServiceProvider;
  }

  @Override
  public RestClient get() {
    // Both providers are queried on each call, user before service, and the module method runs
    // again each time. A null RestClient becomes a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        module.providesRestClient(userProvider.get(), restServiceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RestClient> create(
      AppModule module,
      Provider<User> userProvider,
      Provider<RestService> restServiceProvider) {
    return new AppModule_ProvidesRestClientFactory(module, userProvider, restServiceProvider);
  }
}
