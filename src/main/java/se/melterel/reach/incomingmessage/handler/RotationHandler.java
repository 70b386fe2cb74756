/*
 * Switches auto-rotation on or off according to the message data, then reports success, or failure
 * when the data cannot be parsed.
 */
package se.melterel.reach.incomingmessage.handler;

import java.io.IOException;

import se.melterel.cometh.ComethMessage;
import se.melterel.reach.incomingmessage.api.JsonDataParser;
import se.melterel.reach.incomingmessage.api.MessageHandler;
import se.melterel.reach.interactor.rotation.RotationInteractor;

/**
 * Update autorotation status.
 */
public class RotationHandler implements MessageHandler {

    private JsonDataParser mParser;
    private RotationInteractor mRotationInteractor;

    public RotationHandler(JsonDataParser parser, RotationInteractor rotationInteractor) {
        mParser = parser;
        mRotationInteractor = rotationInteractor;
    }

    @Override
    public void handleMessage(ComethMessage comethMessage, MessageHandlerResponseListener listener) {
        try {
            String parsedValue = mParser.parseData(comethMessage.getData(), String.class);
            // Boolean.parseBoolean is true only for "true" in any letter case, so null, "1", "yes"
            // or any other text turns auto-rotation off rather than failing.
            boolean autoRotation = Boolean.parseBoolean(parsedValue);
            if (autoRotation) {
                mRotationInteractor.setAutoRotateOn();
            } else {
                mRotationInteractor.setAutoRotateOff();
            }
            listener.onMessageHandled();
        } catch (IOException e) {
            // Only an IOException from parsing reaches this branch; with JsonDataParserImpl, null
            // data also ends up here.
            e.printStackTrace();
            listener.onMessageHandledFailed();
        }
    }
}
