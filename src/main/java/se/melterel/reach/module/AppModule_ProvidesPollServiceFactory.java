/*
 * Builds the PollService for Dagger by gathering four inputs from providers and passing them to
 * AppModule.providesPollService. The inputs are a base URL string, an OkHttp Call.Factory, and the
 * Retrofit scalars and Jackson converter factories. The client slot is typed as Call.Factory
 * rather than OkHttpClient, so any Call.Factory binding satisfies it. The constructor only stores
 * references, and get() resolves every provider and null-checks the built service on each call.
 */
package se.melterel.reach.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Call;

import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import se.melterel.reach.poll.PollService;

/** Supplies PollService by calling AppModule.providesPollService. */
public final class AppModule_ProvidesPollServiceFactory implements Factory<PollService> {
  private final AppModule module;
  /**
   * A plain String binding; which URL it carries is decided by the Dagger binding that feeds this
   * provider, and this class neither checks nor changes it.
   */
  private final Provider<String> baseUrlProvider;
  /**
   * Typed as Call.Factory, the OkHttp interface for creating calls, so a plain OkHttpClient or any
   * wrapper implementing it fits.
   */
  private final Provider<Call.Factory> clientProvider;
  private final Provider<ScalarsConverterFactory> scalarsConverterFactoryProvider;
  private final Provider<JacksonConverterFactory> jacksonConverterFactoryProvider;

  public AppModule_ProvidesPollServiceFactory(
      AppModule module,
      Provider<String> baseUrlProvider,
      Provider<Call.Factory> clientProvider,
      Provider<ScalarsConverterFactory> scalarsConverterFactoryProvider,
      Provider<JacksonConverterFactory> jacksonConverterFactoryProvider) {
    // Asserts only run with assertions enabled. Otherwise nulls pass through here and fail in
    // get().
    assert module != null;
    this.module = module;
    assert baseUrlProvider != null;
    this.baseUrlProvider = baseUrlProvider;
    assert clientProvider != null;
    this.clientProvider = clientProvider;
    assert scalarsConverterFactoryProvider != null;
    this.scalarsConverterFactoryProvider = scalarsConverterFactoryProvider;
    assert jacksonConverterFactoryProvider != null;
    this.jacksonConverterFactoryProvider = jacksonConverterFactoryProvider;
  }

  @Override
  public PollService get() {
    // Arguments are resolved left to right: URL, client, scalars converter, then Jackson
    // converter. A null service from the module causes a NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.providesPollService(baseUrlProvider.get(), clientProvider.get(), scalarsConverterFactoryProvider.get(), jacksonConverterFactoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PollService> create(
      AppModule module,
      Provider<String> baseUrlProvider,
      Provider<Call.Factory> clientProvider,
      Provider<ScalarsConverterFactory> scalarsConverterFactoryProvider,
      Provider<JacksonConverterFactory> jacksonConverterFactoryProvider) {
    return new AppModule_ProvidesPollServiceFactory(module, baseUrlProvider, clientProvider, scalarsConverterFactoryProvider, jacksonConverterFactoryProvider);
  }
}
