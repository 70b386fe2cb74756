/*
 * Supplies ReachSettingsData for Dagger by passing the Application from its provider to
 * AppModule.providesReachSettingsData. The module and provider are held as final fields and used
 * only inside get().
 */
package se.melterel.reach.module;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.melterel.reach.provider.ReachSettingsData;

/** Supplies ReachSettingsData by calling AppModule.providesReachSettingsData. */
public final class AppModule_ProvidesReachSettingsDataFactory implements Factory<ReachSettingsData> {
  private final AppModule module;
  private final Provider<Application> applicationProvider;

  public AppModule_ProvidesReachSettingsDataFactory(
      AppModule module,
      Provider<Application> applicationProvider) {
    // These assert checks apply only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ReachSettingsData get() {
    // Each call fetches the Application again and reruns the module method. A null return throws
    // NullPointerException.
    return Preconditions.checkNotNull(
        module.providesReachSettingsData(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ReachSettingsData> create(
      AppModule module,
      Provider<Application> applicationProvider) {
    return new AppModule_ProvidesReachSettingsDataFactory(module, applicationProvider);
  }
}
