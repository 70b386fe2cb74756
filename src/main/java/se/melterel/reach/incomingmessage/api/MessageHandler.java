/*
 * Contract for acting on one incoming message; the handler reports the outcome to the listener as
 * success, failure, or success carrying a ChangeRequest to send back.
 */
package se.melterel.reach.incomingmessage.api;

import se.melterel.cometh.ComethMessage;
import se.melterel.reach.data.controller.ChangeRequest;

public interface MessageHandler {

    void handleMessage(ComethMessage message,
                       MessageHandlerResponseListener responseListener
                       );



    interface MessageHandlerResponseListener {
        void onMessageHandled();
        void onMessageHandledFailed();
        void onMessageHandledWithChangeRequest(ChangeRequest changeRequest);
    }
}
