/*
 * Downloads a file from a URL, reports the result through a callback, and opens a downloaded file
 * in a viewer.
 */
package se.melterel.reach.interactor.file;

import se.melterel.reach.interactor.InteractorCallback;

public interface FileInteractor {
    void download(String fileName, String url, InteractorCallback<DownloadedFile> callback);
    boolean open(DownloadedFile downloadedFile);
}
