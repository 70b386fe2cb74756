/*
 * Copies a message's payload to the device clipboard. The data is parsed as a string and handed to
 * the clipboard interactor, then success is reported. A parse failure is logged and reported as
 * failure, with the clipboard left unchanged.
 */
package se.melterel.reach.incomingmessage.handler;

import java.io.IOException;

import se.melterel.cometh.ComethMessage;
import se.melterel.reach.incomingmessage.api.JsonDataParser;
import se.melterel.reach.incomingmessage.api.MessageHandler;
import se.melterel.reach.interactor.clipdata.ClipDataInteractor;

import timber.log.Timber;

public class PasteDataHandler implements MessageHandler {

    private static final String TAG = PasteDataHandler.class.getSimpleName();
    private JsonDataParser mParser;
    private ClipDataInteractor mClipDataInteractor;


    public PasteDataHandler(JsonDataParser parser, ClipDataInteractor clipDataInteractor) {
        mParser = parser;
        mClipDataInteractor = clipDataInteractor;
    }


    @Override
    public void handleMessage(ComethMessage message, MessageHandlerResponseListener responseListener) {
        try {
            String clipData = mParser.parseData(message.getData(), String.class);
            // Success is reported right after this call returns; only IOException from parsing is
            // caught, so other exceptions leave the listener unanswered.
            mClipDataInteractor.setClipData(clipData);
            responseListener.onMessageHandled();
        } catch (IOException e) {
            Timber.e("unable to parse data");
            responseListener.onMessageHandledFailed();
        }
    }

}
