package se.melterel.reach.incomingmessage.handler;

import se.melterel.cometh.ComethMessage;
import se.melterel.reach.incomingmessage.api.MessageHandler;

/**
 * Simply respond with success, without doing anything else.
 */
public class SilentHandler implements MessageHandler {
    /**
     * Reports success without reading the message.
     */
    @Override
    public void handleMessage(ComethMessage comethMessage, MessageHandlerResponseListener listener) {
        listener.onMessageHandled();
    }
}
