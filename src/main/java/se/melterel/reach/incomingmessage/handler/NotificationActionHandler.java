/*
 * Decorates another handler by forwarding the message and listener unchanged, then showing the
 * thanks notification. The notification appears as soon as the wrapped call returns, whether the
 * result was success, failure or is still pending in an asynchronous handler.
 */
package se.melterel.reach.incomingmessage.handler;

import se.melterel.cometh.ComethMessage;
import se.melterel.reach.incomingmessage.api.MessageHandler;
import se.melterel.reach.service.ReachNotificationManager;

public class NotificationActionHandler implements MessageHandler {

    private ReachNotificationManager mReachNotificationManager;
    private MessageHandler mWrappedActionHandler;


    public NotificationActionHandler(ReachNotificationManager reachNotificationManager, MessageHandler messageActionHandler) {
        mReachNotificationManager = reachNotificationManager;
        mWrappedActionHandler = messageActionHandler;
    }

    @Override
    public void handleMessage(ComethMessage message, MessageHandlerResponseListener responseListener) {
        mWrappedActionHandler.handleMessage(message, responseListener);
        mReachNotificationManager.showThanksForUsingNotification();
    }

}
