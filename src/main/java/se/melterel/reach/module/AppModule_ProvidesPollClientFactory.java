/*
 * Provides PollClient instances to Dagger by combining the User and the PollService, both taken
 * from providers, through AppModule.providesPollClient. The fields are set once and never change,
 * and get() does all the work.
 */
package se.melterel.reach.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.melterel.reach.User;
import se.melterel.reach.poll.PollClient;
import se.melterel.reach.poll.PollService;

/** Supplies PollClient by calling AppModule.providesPollClient. */
public final class AppModule_ProvidesPollClientFactory implements Factory<PollClient> {
  private final AppModule module;
  private final Provider<User> userProvider;
  private final Provider<PollService> pollServiceProvider;

  public AppModule_ProvidesPollClientFactory(
      AppModule module,
      Provider<User> userProvider,
      Provider<PollService> pollServiceProvider) {
    // These null checks depend on assertions being enabled at runtime.
    assert module != null;
    this.module = module;
    assert userProvider != null;
    this.userProvider = userProvider;
    assert pollServiceProvider != null;
    this.pollServiceProvider = pollServiceProvider;
  }

  @Override
  public PollClient get() {
    // Each call asks both providers again, user first, so the module receives whatever User the
    // provider returns at that moment. A null result throws NullPointerException.
    return Preconditions.checkNotNull(
        module.providesPollClient(userProvider.get(), pollServiceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PollClient> create(
      AppModule module,
      Provider<User> userProvider,
      Provider<PollService> pollServiceProvider) {
    return new AppModule_ProvidesPollClientFactory(module, userProvider, pollServiceProvider);
  }
}
