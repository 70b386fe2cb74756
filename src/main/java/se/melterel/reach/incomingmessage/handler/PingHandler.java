/*
 * Answers a ping with a PONG server request marked to always be sent. It ignores the incoming data
 * and reports only through onMessageHandledWithChangeRequest, never as plain success or failure.
 */
package se.melterel.reach.incomingmessage.handler;

import se.melterel.cometh.ComethMessage;
import se.melterel.reach.data.controller.ChangeRequest;
import se.melterel.reach.incomingmessage.api.MessageHandler;

public class PingHandler implements MessageHandler {

    @Override
    public void handleMessage(ComethMessage message, MessageHandlerResponseListener responseListener) {
        ChangeRequest.Builder builder = new ChangeRequest.Builder(ChangeRequest.ChangeRequestType.SERVER_REQUEST)
            .setCommand("se.melterel.reach.PONG")
            .setShouldAlwaysSend(true);

        responseListener.onMessageHandledWithChangeRequest(builder.build());
    }
}
