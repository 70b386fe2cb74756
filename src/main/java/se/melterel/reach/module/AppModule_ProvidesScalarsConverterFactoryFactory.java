/*
 * Supplies Retrofit's ScalarsConverterFactory for Dagger through
 * AppModule.providesScalarsConverterFactory. Both the REST and poll service factories take this
 * type as an input.
 */
package se.melterel.reach.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.converter.scalars.ScalarsConverterFactory;

/** Supplies ScalarsConverterFactory by calling AppModule.providesScalarsConverterFactory. */
public final class AppModule_ProvidesScalarsConverterFactoryFactory implements Factory<ScalarsConverterFactory> {
  private final AppModule module;

  public AppModule_ProvidesScalarsConverterFactoryFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ScalarsConverterFactory get() {
    // The module is invoked on every call and the result is not kept here. A null return throws
    // NullPointerException.
    return Preconditions.checkNotNull(
        module.providesScalarsConverterFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ScalarsConverterFactory> create(AppModule module) {
    return new AppModule_ProvidesScalarsConverterFactoryFactory(module);
  }
}
