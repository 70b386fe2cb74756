/*
 * Produces a Call.Factory for Dagger by handing an OkHttpClient and a RequestSigner, each taken
 * from a provider, to AppModule.providesPollSigningClient. Its output type matches the client
 * input of AppModule_ProvidesPollServiceFactory, so the two can be chained in the graph.
 */
package se.melterel.reach.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import se.melterel.reach.net.sign.RequestSigner;

/** Supplies Call.Factory by calling AppModule.providesPollSigningClient. */
public final class AppModule_ProvidesPollSigningClientFactory implements Factory<Call.Factory> {
  private final AppModule module;
  private final Provider<OkHttpClient> okHttpClientProvider;
  private final Provider<RequestSigner> requestSignerProvider;

  public AppModule_ProvidesPollSigningClientFactory(
      AppModule module,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<RequestSigner> requestSignerProvider) {
    // Assertions guard the constructor arguments only when they are enabled at runtime.
    assert module != null;
    this.module = module;
    assert okHttpClientProvider != null;
    this.okHttpClientProvider = okHttpClientProvider;
    assert requestSignerProvider != null;
    this.requestSignerProvider = requestSignerProvider;
  }

  @Override
  public Call.Factory get() {
    // The OkHttpClient is obtained before the signer, following Java's left-to-right argument
    // order. A null return from the module throws NullPointerException.
    return Preconditions.checkNotNull(
        module.providesPollSigningClient(okHttpClientProvider.get(), requestSignerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Call.Factory> create(
      AppModule module,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<RequestSigner> requestSignerProvider) {
    return new AppModule_ProvidesPollSigningClientFactory(module, okHttpClientProvider, requestSignerProvider);
  }
}
