/*
 * Assembles ReachCore for Dagger by calling AppModule.providesReachCore with four provided inputs:
 * the User, a UserPersister, the RestClient and the Application. The class holds those providers
 * plus the module and does no work until get(). get() fetches all four each time and refuses a
 * null ReachCore.
 */
package se.melterel.reach.module;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.melterel.reach.ReachCore;
import se.melterel.reach.User;
import se.melterel.reach.UserPersister;
import se.melterel.reach.net.RestClient;

/** Supplies ReachCore by calling AppModule.providesReachCore. */
public final class AppModule_ProvidesReachCoreFactory implements Factory<ReachCore> {
  private final AppModule module;
  private final Provider<User> userProvider;
  private final Provider<UserPersister> userPersisterProvider;
  private final Provider<RestClient> restClientProvider;
  private final Provider<Application> applicationProvider;

  public AppModule_ProvidesReachCoreFactory(
      AppModule module,
      Provider<User> userProvider,
      Provider<UserPersister> userPersisterProvider,
      Provider<RestClient> restClientProvider,
      Provider<Application> applicationProvider) {
    // Each assert is evaluated only with assertions enabled. Without them a null provider is
    // stored and surfaces as a NullPointerException in get().
    assert module != null;
    this.module = module;
    assert userProvider != null;
    this.userProvider = userProvider;
    assert userPersisterProvider != null;
    this.userPersisterProvider = userPersisterProvider;
    assert restClientProvider != null;
    this.restClientProvider = restClientProvider;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ReachCore get() {
    // Providers are called in argument order, user first and Application last. An exception thrown
    // by any of them leaves get() before the module method runs. A null result throws
    // NullPointerException with the message.
    return Preconditions.checkNotNull(
        module.providesReachCore(userProvider.get(), userPersisterProvider.get(), restClientProvider.get(), applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ReachCore> create(
      AppModule module,
      Provider<User> userProvider,
      Provider<UserPersister> userPersisterProvider,
      Provider<RestClient> restClientProvider,
      Provider<Application> applicationProvider) {
    return new AppModule_ProvidesReachCoreFactory(module, userProvider, userPersisterProvider, restClientProvider, applicationProvider);
  }
}
