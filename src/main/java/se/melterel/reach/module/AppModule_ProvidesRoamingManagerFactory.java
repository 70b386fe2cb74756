/*
 * Supplies RoamingManager for Dagger from AppModule.providesRoamingManager, which takes no
 * injected inputs.
 */
package se.melterel.reach.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import se.melterel.reach.util.RoamingManager;

/** Supplies RoamingManager by calling AppModule.providesRoamingManager. */
public final class AppModule_ProvidesRoamingManagerFactory implements Factory<RoamingManager> {
  private final AppModule module;

  public AppModule_ProvidesRoamingManagerFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public RoamingManager get() {
    // The module is called again each time, with no caching in this class. A null return throws
    // NullPointerException with the shown message.
    return Preconditions.checkNotNull(
        module.providesRoamingManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RoamingManager> create(AppModule module) {
    return new AppModule_ProvidesRoamingManagerFactory(module);
  }
}
