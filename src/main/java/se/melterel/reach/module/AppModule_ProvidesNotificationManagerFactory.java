/*
 * Builds ReachNotificationManager objects for Dagger by resolving the settings data and the
 * Application from their providers and handing both to AppModule. No state is shared beyond the
 * three final references set in the constructor, and get() does the work on every call.
 */
package se.melterel.reach.module;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.melterel.reach.provider.ReachSettingsData;
import se.melterel.reach.service.ReachNotificationManager;

/** Supplies ReachNotificationManager by calling AppModule.providesNotificationManager. */
public final class AppModule_ProvidesNotificationManagerFactory implements Factory<ReachNotificationManager> {
  private final AppModule module;
  private final Provider<ReachSettingsData> reachSettingsDataProvider;
  private final Provider<Application> applicationProvider;

  public AppModule_ProvidesNotificationManagerFactory(
      AppModule module,
      Provider<ReachSettingsData> reachSettingsDataProvider,
      Provider<Application> applicationProvider) {
    // Assertions are checked only when the JVM runs with assertions enabled. In normal runs a null
    // provider is accepted here and only fails on the first get().
    assert module != null;
    this.module = module;
    assert reachSettingsDataProvider != null;
    this.reachSettingsDataProvider = reachSettingsDataProvider;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ReachNotificationManager get() {
    // Java evaluates arguments left to right, so the settings provider is queried before the
    // Application provider. A null return from the module raises NullPointerException with the
    // given message.
    return Preconditions.checkNotNull(
        module.providesNotificationManager(reachSettingsDataProvider.get(), applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point equivalent to the constructor. It is typed as the Factory interface, so
   * callers do not depend on this class.
   */
  public static Factory<ReachNotificationManager> create(
      AppModule module,
      Provider<ReachSettingsData> reachSettingsDataProvider,
      Provider<Application> applicationProvider) {
    return new AppModule_ProvidesNotificationManagerFactory(module, reachSettingsDataProvider, applicationProvider);
  }
}
