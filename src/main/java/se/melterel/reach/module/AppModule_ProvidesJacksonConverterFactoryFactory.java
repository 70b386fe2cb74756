package se.melterel.reach.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.converter.jackson.JacksonConverterFactory;

/** Supplies JacksonConverterFactory by calling AppModule.providesJacksonConverterFactory. */
public final class AppModule_ProvidesJacksonConverterFactoryFactory implements Factory<JacksonConverterFactory> {
  private final AppModule module;

  public AppModule_ProvidesJacksonConverterFactoryFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public JacksonConverterFactory get() {
    return Preconditions.checkNotNull(
        module.providesJacksonConverterFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<JacksonConverterFactory> create(AppModule module) {
    return new AppModule_ProvidesJacksonConverterFactoryFactory(module);
  }
}
