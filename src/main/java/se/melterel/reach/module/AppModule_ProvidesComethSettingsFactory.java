package se.melterel.reach.module;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.melterel.reach.configuration.ComethSettings;

/** Supplies ComethSettings by calling AppModule.providesComethSettings. */
public final class AppModule_ProvidesComethSettingsFactory implements Factory<ComethSettings> {
  private final AppModule module;
  private final Provider<Application> applicationProvider;

  public AppModule_ProvidesComethSettingsFactory(
      AppModule module,
      Provider<Application> applicationProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ComethSettings get() {
    return Preconditions.checkNotNull(
        module.providesComethSettings(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ComethSettings> create(
      AppModule module,
      Provider<Application> applicationProvider) {
    return new AppModule_ProvidesComethSettingsFactory(module, applicationProvider);
  }
}
