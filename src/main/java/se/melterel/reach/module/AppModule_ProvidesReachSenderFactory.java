/*
 * Creates ReachSender for Dagger by fetching a RestClient, a Jackson ObjectMapper and a
 * ReachTimeUpdater from providers and passing them to AppModule.providesReachSender. Apart from
 * the final references set in the constructor it keeps no state. On each call, get() resolves the
 * dependencies and null-checks the sender.
 */
package se.melterel.reach.module;

import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.melterel.reach.data.controller.ReachSender;
import se.melterel.reach.net.RestClient;
import se.melterel.reach.util.ReachTimeUpdater;

/** Supplies ReachSender by calling AppModule.providesReachSender. */
public final class AppModule_ProvidesReachSenderFactory implements Factory<ReachSender> {
  private final AppModule module;
  private final Provider<RestClient> restClientProvider;
  private final Provider<ObjectMapper> objectMapperProvider;
  private final Provider<ReachTimeUpdater> reachTimeUpdaterProvider;

  public AppModule_ProvidesReachSenderFactory(
      AppModule module,
      Provider<RestClient> restClientProvider,
      Provider<ObjectMapper> objectMapperProvider,
      Provider<ReachTimeUpdater> reachTimeUpdaterProvider) {
    // Assertions here only fire when enabled; they state that none of the four arguments may be
    // null.
    assert module != null;
    this.module = module;
    assert restClientProvider != null;
    this.restClientProvider = restClientProvider;
    assert objectMapperProvider != null;
    this.objectMapperProvider = objectMapperProvider;
    assert reachTimeUpdaterProvider != null;
    this.reachTimeUpdaterProvider = reachTimeUpdaterProvider;
  }

  @Override
  public ReachSender get() {
    // The RestClient is resolved first, then the mapper, then the time updater. If the module
    // returns null, checkNotNull throws NullPointerException with the given message instead of
    // handing null to the injection site.
    return Preconditions.checkNotNull(
        module.providesReachSender(restClientProvider.get(), objectMapperProvider.get(), reachTimeUpdaterProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ReachSender> create(
      AppModule module,
      Provider<RestClient> restClientProvider,
      Provider<ObjectMapper> objectMapperProvider,
      Provider<ReachTimeUpdater> reachTimeUpdaterProvider) {
    return new AppModule_ProvidesReachSenderFactory(module, restClientProvider, objectMapperProvider, reachTimeUpdaterProvider);
  }
}
