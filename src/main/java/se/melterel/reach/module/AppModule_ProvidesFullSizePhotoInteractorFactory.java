package se.melterel.reach.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.melterel.reach.data.controller.PostControllerPhoto;
import se.melterel.reach.interactor.file.FullSizePhotoInteractor;
import se.melterel.reach.net.RestClient;

/** Supplies FullSizePhotoInteractor by calling AppModule.providesFullSizePhotoInteractor. */
public final class AppModule_ProvidesFullSizePhotoInteractorFactory implements Factory<FullSizePhotoInteractor> {
  private final AppModule module;
  private final Provider<RestClient> restClientProvider;
  private final Provider<PostControllerPhoto> postControllerPhotoProvider;

  public AppModule_ProvidesFullSizePhotoInteractorFactory(
      AppModule module,
      Provider<RestClient> restClientProvider,
      Provider<PostControllerPhoto> postControllerPhotoProvider) {
    assert module != null;
    this.module = module;
    assert restClientProvider != null;
    this.restClientProvider = restClientProvider;
    assert postControllerPhotoProvider != null;
    this.postControllerPhotoProvider = postControllerPhotoProvider;
  }

  @Override
  public FullSizePhotoInteractor get() {
    return Preconditions.checkNotNull(
        module.providesFullSizePhotoInteractor(restClientProvider.get(), postControllerPhotoProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FullSizePhotoInteractor> create(
      AppModule module,
      Provider<RestClient> restClientProvider,
      Provider<PostControllerPhoto> postControllerPhotoProvider) {
    return new AppModule_ProvidesFullSizePhotoInteractorFactory(module, restClientProvider, postControllerPhotoProvider);
  }
}
