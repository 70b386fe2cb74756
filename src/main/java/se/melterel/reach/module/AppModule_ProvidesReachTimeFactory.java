/*
 * Supplies ReachTime for Dagger by calling AppModule.providesReachTime, which takes no injected
 * arguments.
 */
package se.melterel.reach.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import se.melterel.reach.util.ReachTime;

/** Supplies ReachTime by calling AppModule.providesReachTime. */
public final class AppModule_ProvidesReachTimeFactory implements Factory<ReachTime> {
  private final AppModule module;

  public AppModule_ProvidesReachTimeFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ReachTime get() {
    // The module method runs on every call. A null result raises NullPointerException with the
    // message shown.
    return Preconditions.checkNotNull(
        module.providesReachTime(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ReachTime> create(AppModule module) {
    return new AppModule_ProvidesReachTimeFactory(module);
  }
}
