package se.melterel.reach.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.melterel.reach.User;
import se.melterel.reach.UserPersister;

/** Supplies User by calling AppModule.providesUser. */
public final class AppModule_ProvidesUserFactory implements Factory<User> {
  private final AppModule module;
  private final Provider<UserPersister> userPersisterProvider;

  public AppModule_ProvidesUserFactory(
      AppModule module,
      Provider<UserPersister> userPersisterProvider) {
    assert module != null;
    this.module = module;
    assert userPersisterProvider != null;
    this.userPersisterProvider = userPersisterProvider;
  }

  @Override
  public User get() {
    return Preconditions.checkNotNull(
        module.providesUser(userPersisterProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<User> create(
      AppModule module,
      Provider<UserPersister> userPersisterProvider) {
    return new AppModule_ProvidesUserFactory(module, userPersisterProvider);
  }
}
