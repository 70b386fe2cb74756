/*
 * Produces the Jackson ObjectMapper for Dagger from AppModule, which needs no other dependency
 * here.
 */
package se.melterel.reach.module;

import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** Supplies ObjectMapper by calling AppModule.providesObjectMapper. */
public final class AppModule_ProvidesObjectMapperFactory implements Factory<ObjectMapper> {
  private final AppModule module;

  public AppModule_ProvidesObjectMapperFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ObjectMapper get() {
    // Each call invokes the module method again, so whether one mapper is shared depends on
    // AppModule or on how this factory is scoped. A null result raises NullPointerException.
    return Preconditions.checkNotNull(
        module.providesObjectMapper(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ObjectMapper> create(AppModule module) {
    return new AppModule_ProvidesObjectMapperFactory(module);
  }
}
