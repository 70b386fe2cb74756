/*
 * Supplies an OkHttpClient from AppModule.providesPollOkHttpClient, with no injected inputs. The
 * class holds only the module reference.
 */
package se.melterel.reach.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

/** Supplies OkHttpClient by calling AppModule.providesPollOkHttpClient. */
public final class AppModule_ProvidesPollOkHttpClientFactory implements Factory<OkHttpClient> {
  private final AppModule module;

  public AppModule_ProvidesPollOkHttpClientFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    // The module method runs on every call and its result is not stored here. Returning null
    // raises NullPointerException with the message shown.
    return Preconditions.checkNotNull(
        module.providesPollOkHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create(AppModule module) {
    return new AppModule_ProvidesPollOkHttpClientFactory(module);
  }
}
