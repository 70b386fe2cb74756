package se.melterel.reach.module;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.melterel.reach.incomingmessage.MessageHandlerFactory;

/** Supplies MessageHandlerFactory by calling AppModule.providesMessageHandlerFactory. */
public final class AppModule_ProvidesMessageHandlerFactoryFactory implements Factory<MessageHandlerFactory> {
  private final AppModule module;
  private final Provider<Application> applicationProvider;

  public AppModule_ProvidesMessageHandlerFactoryFactory(
      AppModule module,
      Provider<Application> applicationProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public MessageHandlerFactory get() {
    return Preconditions.checkNotNull(
        module.providesMessageHandlerFactory(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MessageHandlerFactory> create(
      AppModule module,
      Provider<Application> applicationProvider) {
    return new AppModule_ProvidesMessageHandlerFactoryFactory(module, applicationProvider);
  }
}
