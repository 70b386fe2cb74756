/*
 * Builds ReachTimeUpdater for Dagger by giving AppModule.providesReachTimeUpdater a RestClient and
 * a ReachTime, both drawn from providers. The fields are fixed at construction, and get() performs
 * the work on each call.
 */
package se.melterel.reach.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.melterel.reach.net.RestClient;
import se.melterel.reach.util.ReachTime;
import se.melterel.reach.util.ReachTimeUpdater;

/** Supplies ReachTimeUpdater by calling AppModule.providesReachTimeUpdater. */
public final class AppModule_ProvidesReachTimeUpdaterFactory implements Factory<ReachTimeUpdater> {
  private final AppModule module;
  private final Provider<RestClient> restClientProvider;
  private final Provider<ReachTime> reachTimeProvider;

  public AppModule_ProvidesReachTimeUpdaterFactory(
      AppModule module,
      Provider<RestClient> restClientProvider,
      Provider<ReachTime> reachTimeProvider) {
    // The asserts state that the arguments must not be null, but they run only when assertions are
    // enabled.
    assert module != null;
    this.module = module;
    assert restClientProvider != null;
    this.restClientProvider = restClientProvider;
    assert reachTimeProvider != null;
    this.reachTimeProvider = reachTimeProvider;
  }

  @Override
  public ReachTimeUpdater get() {
    // The RestClient provider is called before the ReachTime provider. A failure in either stops
    // get() before the module is invoked, and a null result throws NullPointerException.
    return Preconditions.checkNotNull(
        module.providesReachTimeUpdater(restClientProvider.get(), reachTimeProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ReachTimeUpdater> create(
      AppModule module,
      Provider<RestClient> restClientProvider,
      Provider<ReachTime> reachTimeProvider) {
    return new AppModule_ProvidesReachTimeUpdaterFactory(module, restClientProvider, reachTimeProvider);
  }
}
