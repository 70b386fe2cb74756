package se.melterel.reach.module;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.melterel.reach.service.SmsSender;

/** Supplies SmsSender by calling AppModule.providesSmsSender. */
public final class AppModule_ProvidesSmsSenderFactory implements Factory<SmsSender> {
  private final AppModule module;
  private final Provider<Application> applicationProvider;

  public AppModule_ProvidesSmsSenderFactory(
      AppModule module,
      Provider<Application> applicationProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SmsSender get() {
    return Preconditions.checkNotNull(
        module.providesSmsSender(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SmsSender> create(
      AppModule module,
      Provider<Application> applicationProvider) {
    return new AppModule_ProvidesSmsSenderFactory(module, applicationProvider);
  }
}
