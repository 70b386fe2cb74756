/*
 * Supplies ReachSettings for Dagger from AppModule.providesReachSettings, feeding it the
 * Application obtained through an injected provider. Only the constructor writes the two fields,
 * and get() only reads them.
 */
package se.melterel.reach.module;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.melterel.reach.provider.ReachSettings;

/** Supplies ReachSettings by calling AppModule.providesReachSettings. */
public final class AppModule_ProvidesReachSettingsFactory implements Factory<ReachSettings> {
  private final AppModule module;
  private final Provider<Application> applicationProvider;

  public AppModule_ProvidesReachSettingsFactory(
      AppModule module,
      Provider<Application> applicationProvider) {
    // These asserts check for null only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ReachSettings get() {
    // No result is cached here, so repeated calls rebuild through the module. A null from the
    // module is turned into a NullPointerException.
    return Preconditions.checkNotNull(
        module.providesReachSettings(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ReachSettings> create(
      AppModule module,
      Provider<Application> applicationProvider) {
    return new AppModule_ProvidesReachSettingsFactory(module, applicationProvider);
  }
}
