/*
 * Fetches the photo at filePath with a maxDimen bound and signals completion, with no result
 * value, through the callback.
 */
package se.melterel.reach.interactor.file;

import se.melterel.reach.interactor.InteractorCallback;

public interface FullSizePhotoInteractor {
    void fetchPhoto(String filePath, int maxDimen, InteractorCallback<Void> callback);
}
