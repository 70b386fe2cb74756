/*
 * Supplies FullSizePhotoInteractorImpl instances for dependency injection. Each instance is built
 * from the RestClient and PostControllerPhoto that two providers return at that moment.
 */
package se.melterel.reach.interactor.file;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.melterel.reach.data.controller.PostControllerPhoto;
import se.melterel.reach.net.RestClient;

public final class FullSizePhotoInteractorImpl_Factory implements Factory<FullSizePhotoInteractorImpl> {
  private final Provider<RestClient> restClientProvider;
  private final Provider<PostControllerPhoto> photoFeatureControllerProvider;

  /**
   * The null checks are assert statements, so they run only when assertions are enabled.
   */
  public FullSizePhotoInteractorImpl_Factory(Provider<RestClient> restClientProvider, Provider<PostControllerPhoto> photoFeatureControllerProvider) {  
    assert restClientProvider != null;
    this.restClientProvider = restClientProvider;
    assert photoFeatureControllerProvider != null;
    this.photoFeatureControllerProvider = photoFeatureControllerProvider;
  }

  @Override
  public FullSizePhotoInteractorImpl get() {  
    return new FullSizePhotoInteractorImpl(restClientProvider.get(), photoFeatureControllerProvider.get());
  }

  /**
   * Static shortcut for the constructor that returns the object typed as the Factory interface.
   */
  public static Factory<FullSizePhotoInteractorImpl> create(Provider<RestClient> restClientProvider, Provider<PostControllerPhoto> photoFeatureControllerProvider) {  
    return new FullSizePhotoInteractorImpl_Factory(restClientProvider, photoFeatureControllerProvider);
  }
}
