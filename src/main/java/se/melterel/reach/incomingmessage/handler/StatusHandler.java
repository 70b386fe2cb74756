/*
 * Replies to any incoming message with a server change request that carries the STATUS_CHANGED
 * command and the always-send flag, without reading the message or attaching a model.
 */
package se.melterel.reach.incomingmessage.handler;

import se.melterel.cometh.ComethMessage;
import se.melterel.reach.data.controller.ChangeRequest;
import se.melterel.reach.incomingmessage.api.MessageHandler;

/**
 * Responds to a request with status of this Reach client.
 */

public class StatusHandler implements MessageHandler {
    @Override
    public void handleMessage(ComethMessage comethMessage, MessageHandlerResponseListener listener) {
        ChangeRequest.Builder builder = new ChangeRequest.Builder(ChangeRequest.ChangeRequestType.SERVER_REQUEST)
                .setCommand("se.melterel.reach.STATUS_CHANGED")
                .setShouldAlwaysSend(true);

        listener.onMessageHandledWithChangeRequest(builder.build());
    }
}
