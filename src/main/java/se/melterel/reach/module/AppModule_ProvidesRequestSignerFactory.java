/*
 * Supplies RequestSigner for Dagger by passing the User and ReachTime from their providers to
 * AppModule.providesRequestSigner. The constructor stores the module and the two providers, and
 * get() resolves them again on each call.
 */
package se.melterel.reach.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.melterel.reach.User;
import se.melterel.reach.net.sign.RequestSigner;
import se.melterel.reach.util.ReachTime;

/** Supplies RequestSigner by calling AppModule.providesRequestSigner. */
public final class AppModule_ProvidesRequestSignerFactory implements Factory<RequestSigner> {
  private final AppModule module;
  private final Provider<User> userProvider;
  private final Provider<ReachTime> reachTimeProvider;

  public AppModule_ProvidesRequestSignerFactory(
      AppModule module,
      Provider<User> userProvider,
      Provider<ReachTime> reachTimeProvider) {
    // These checks are enforced only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert userProvider != null;
    this.userProvider = userProvider;
    assert reachTimeProvider != null;
    this.reachTimeProvider = reachTimeProvider;
  }

  @Override
  public RequestSigner get() {
    // User is fetched first, then ReachTime, so the module receives whatever instances those
    // providers return at call time. A null signer raises NullPointerException.
    return Preconditions.checkNotNull(
        module.providesRequestSigner(userProvider.get(), reachTimeProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RequestSigner> create(
      AppModule module,
      Provider<User> userProvider,
      Provider<ReachTime> reachTimeProvider) {
    return new AppModule_ProvidesRequestSignerFactory(module, userProvider, reachTimeProvider);
  }
}
