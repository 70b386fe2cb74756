/*
 * Handles a file push. It parses the request for a name and a relative URL, downloads the file
 * from the login base URL, and opens it on success. The outcome reaches the listener later, from
 * the download callback, not from handleMessage.
 */
package se.melterel.reach.incomingmessage.handler;

import java.io.IOException;

import se.melterel.cometh.ComethMessage;
import se.melterel.reach.incomingmessage.api.JsonDataParser;
import se.melterel.reach.incomingmessage.api.MessageHandler;
import se.melterel.reach.incomingmessage.payload.FilePushRequest;
import se.melterel.reach.interactor.InteractorCallback;
import se.melterel.reach.interactor.file.DownloadedFile;
import se.melterel.reach.interactor.file.FileInteractor;
import se.melterel.reach.net.ReachURLFactory;

import timber.log.Timber;

public class FilepushHandler implements MessageHandler {

    private static final String TAG = FilepushHandler.class.getSimpleName();
    private JsonDataParser mParser;
    private FileInteractor mFileInteractor;


    public FilepushHandler(JsonDataParser parser, FileInteractor fileInteractor) {
        mParser = parser;
        mFileInteractor = fileInteractor;
    }


    @Override
    public void handleMessage(ComethMessage message, final MessageHandlerResponseListener responseListener) {
        try {

            FilePushRequest data = mParser.parseData(message.getData(), FilePushRequest.class);

            // handleMessage returns before the download finishes; the listener is answered later
            // from the callback.
            downloadFile(data, responseListener);
        } catch (IOException e) {
            Timber.e("failed to parse result");
            responseListener.onMessageHandledFailed();
        }
    }

    private void downloadFile(FilePushRequest data, final MessageHandlerResponseListener listener) {
        // Joins the base URL and the request's URL with a slash; for a request URL of files/a.pdf
        // and base B the result is B/files/a.pdf.
        String url = ReachURLFactory.getLoginBaseUrl() + "/" + data.getUrl();
        mFileInteractor.download(data.getName(), url,
            new InteractorCallback<DownloadedFile>() {
                @Override
                public void onSuccess(DownloadedFile downloadedFile) {
                    // A null result still counts as success; nothing is opened.
                    if (downloadedFile != null) {
                        mFileInteractor.open(downloadedFile);
                    }
                    listener.onMessageHandled();
                }

                @Override
                public void onFailure() {
                    listener.onMessageHandledFailed();

                }

                // Progress updates are ignored; only the final success or failure reaches the
                // listener.
                @Override
                public void onProgress(int percentage) {

                }
            });
    }
}
