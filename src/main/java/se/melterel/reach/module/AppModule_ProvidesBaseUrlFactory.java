package se.melterel.reach.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** Supplies String by calling AppModule.providesBaseUrl. */
public final class AppModule_ProvidesBaseUrlFactory implements Factory<String> {
  private final AppModule module;

  public AppModule_ProvidesBaseUrlFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public String get() {
    return Preconditions.checkNotNull(
        module.providesBaseUrl(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<String> create(AppModule module) {
    return new AppModule_ProvidesBaseUrlFactory(module);
  }
}
