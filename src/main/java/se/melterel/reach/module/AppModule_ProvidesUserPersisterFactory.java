package se.melterel.reach.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.melterel.reach.UserPersister;
import se.melterel.reach.configuration.ComethSettings;
import se.melterel.reach.provider.ReachSettings;

/** Supplies UserPersister by calling AppModule.providesUserPersister. */
public final class AppModule_ProvidesUserPersisterFactory implements Factory<UserPersister> {
  private final AppModule module;
  private final Provider<ReachSettings> reachSettingsProvider;
  private final Provider<ComethSettings> comethSettingsProvider;

  public AppModule_ProvidesUserPersisterFactory(
      AppModule module,
      Provider<ReachSettings> reachSettingsProvider,
      Provider<ComethSettings> comethSettingsProvider) {
    assert module != null;
    this.module = module;
    assert reachSettingsProvider != null;
    this.reachSettingsProvider = reachSettingsProvider;
    assert comethSettingsProvider != null;
    this.comethSettingsProvider = comethSettingsProvider;
  }

  @Override
  public UserPersister get() {
    return Preconditions.checkNotNull(
        module.providesUserPersister(reachSettingsProvider.get(), comethSettingsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UserPersister> create(
      AppModule module,
      Provider<ReachSettings> reachSettingsProvider,
      Provider<ComethSettings> comethSettingsProvider) {
    return new AppModule_ProvidesUserPersisterFactory(module, reachSettingsProvider, comethSettingsProvider);
  }
}
