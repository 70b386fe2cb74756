package se.melterel.reach.module;

import android.app.Application;

import com.birbit.android.jobqueue.config.Configuration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/** Supplies Configuration by calling AppModule.providesConfiguration. */
public final class AppModule_ProvidesConfigurationFactory implements Factory<Configuration> {
  private final AppModule module;
  private final Provider<Application> applicationProvider;

  public AppModule_ProvidesConfigurationFactory(
      AppModule module,
      Provider<Application> applicationProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Configuration get() {
    return Preconditions.checkNotNull(
        module.providesConfiguration(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Configuration> create(
      AppModule module,
      Provider<Application> applicationProvider) {
    return new AppModule_ProvidesConfigurationFactory(module, applicationProvider);
  }
}
