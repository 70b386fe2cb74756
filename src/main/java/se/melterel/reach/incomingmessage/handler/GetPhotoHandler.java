/*
 * Serves a photo request. It parses the payload as a path string and asks the full-size photo
 * interactor to fetch it with a maxDimen of 100. The listener is answered when the interactor
 * calls back, not when handleMessage returns; only a parse error is reported at once.
 */
package se.melterel.reach.incomingmessage.handler;

import java.io.IOException;

import se.melterel.cometh.ComethMessage;
import se.melterel.reach.incomingmessage.api.JsonDataParser;
import se.melterel.reach.incomingmessage.api.MessageHandler;
import se.melterel.reach.interactor.InteractorCallback;
import se.melterel.reach.interactor.file.FullSizePhotoInteractor;

import timber.log.Timber;

public class GetPhotoHandler implements MessageHandler {

    private JsonDataParser mParser;
    private FullSizePhotoInteractor mFullSizePhotoInteractor;

    public GetPhotoHandler(JsonDataParser parser, FullSizePhotoInteractor fullSizePhotoInteractor) {
        mParser = parser;
        mFullSizePhotoInteractor = fullSizePhotoInteractor;
    }

    @Override
    public void handleMessage(ComethMessage message, MessageHandlerResponseListener responseListener) {
        try {
            String filePath = mParser.parseData(message.getData(), String.class);
            // The fixed value 100 is passed on as maxDimen; callers cannot change it through the
            // message.
            fetchPhoto(responseListener, filePath, 100);

        } catch (IOException e) {
            e.printStackTrace();
           responseListener.onMessageHandledFailed();
        }
    }

    private void fetchPhoto(final MessageHandlerResponseListener responseListener, String filePath, int maxDimen) {
        // Void result: success carries no data, and only the callback type decides which listener
        // method runs.
        mFullSizePhotoInteractor.fetchPhoto(filePath, maxDimen, new InteractorCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                Timber.d("Photo successfully uploaded");
                responseListener.onMessageHandled();
            }

            @Override
            public void onFailure() {
                Timber.d("Photo failed to upload");
                responseListener.onMessageHandledFailed();
            }

            // Progress is ignored; the listener hears only the final result.
            @Override
            public void onProgress(int percentage) {

            }
        });
    }

}
