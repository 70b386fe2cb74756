package se.melterel.reach.module;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/** Supplies JobManager by calling AppModule.providesJobManager. */
public final class AppModule_ProvidesJobManagerFactory implements Factory<JobManager> {
  private final AppModule module;
  private final Provider<Configuration> configurationProvider;

  public AppModule_ProvidesJobManagerFactory(
      AppModule module,
      Provider<Configuration> configurationProvider) {
    assert module != null;
    this.module = module;
    assert configurationProvider != null;
    this.configurationProvider = configurationProvider;
  }

  @Override
  public JobManager get() {
    return Preconditions.checkNotNull(
        module.providesJobManager(configurationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<JobManager> create(
      AppModule module,
      Provider<Configuration> configurationProvider) {
    return new AppModule_ProvidesJobManagerFactory(module, configurationProvider);
  }
}
