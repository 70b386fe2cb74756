package se.melterel.reach.module;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.melterel.reach.User;
import se.melterel.reach.data.controller.MessageFactory;

/** Supplies MessageFactory by calling AppModule.providesMessageFactory. */
public final class AppModule_ProvidesMessageFactoryFactory implements Factory<MessageFactory> {
  private final AppModule module;
  private final Provider<Application> applicationProvider;
  private final Provider<User> userProvider;

  public AppModule_ProvidesMessageFactoryFactory(
      AppModule module,
      Provider<Application> applicationProvider,
      Provider<User> userProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert userProvider != null;
    this.userProvider = userProvider;
  }

  @Override
  public MessageFactory get() {
    return Preconditions.checkNotNull(
        module.providesMessageFactory(applicationProvider.get(), userProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MessageFactory> create(
      AppModule module,
      Provider<Application> applicationProvider,
      Provider<User> userProvider) {
    return new AppModule_ProvidesMessageFactoryFactory(module, applicationProvider, userProvider);
  }
}
