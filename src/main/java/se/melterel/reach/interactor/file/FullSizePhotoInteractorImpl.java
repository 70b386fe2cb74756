package se.melterel.reach.interactor.file;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import se.melterel.reach.data.controller.PostControllerPhoto;
import se.melterel.reach.interactor.InteractorCallback;
import se.melterel.reach.net.RestClient;

import timber.log.Timber;

/**
 * Posts a photo file to the server when the photo setting allows it, and otherwise tells the
 * server the photo is withheld. The post runs in the background; the callback gets its outcome.
 */
public class FullSizePhotoInteractorImpl implements FullSizePhotoInteractor {

    private RestClient mRestClient;
    private PostControllerPhoto mPhotoFeatureController;

    @Inject
    public FullSizePhotoInteractorImpl(RestClient restClient, PostControllerPhoto photoFeatureController) {
        mRestClient = restClient;
        mPhotoFeatureController = photoFeatureController;
    }

    /**
     * The second argument is not used; the file is posted as it is.
     */
    @Override
    public void fetchPhoto(String filePath, int maxDimen, final InteractorCallback<Void> callback) {
        Call<Void> call = mPhotoFeatureController.isPostAllowed(filePath)
                ? mRestClient.postPhoto(filePath)
                : mRestClient.postNoPhoto(filePath);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    callback.onSuccess(null);
                } else {
                    Timber.w("fetchPhoto(): server answered " + response.code());
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Timber.w("fetchPhoto(): " + t);
                callback.onFailure();
            }
        });
    }
}
