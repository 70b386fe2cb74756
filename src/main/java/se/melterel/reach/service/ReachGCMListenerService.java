/*
 * Firebase message handler. It logs each incoming message's sender and every data key/value pair.
 * It starts the Cometh service only when the data map's "action" entry equals the START_SERVICE
 * action.
 */
package se.melterel.reach.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import se.melterel.reach.util.ComethUtils;

import timber.log.Timber;

public class ReachGCMListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage != null) {
            logIncomingMessage(remoteMessage);
            handleMessage(remoteMessage);
        }
    }

    private void handleMessage(RemoteMessage remoteMessage) {
        // The match is exact, with letter case counting. Any other action, or a message without
        // one, is only logged and has no further effect.
        if (remoteMessage.getData() != null && "se.melterel.cometh.START_SERVICE".equals(remoteMessage.getData().get("action"))) {
            ComethUtils.startService(this);
        }
    }

    private void logIncomingMessage(RemoteMessage remoteMessage) {
        Timber.d("onMessageReceived, from: %1$s", remoteMessage.getFrom());
        Timber.d("with data: ");
        if (remoteMessage.getData() != null) {
            for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                Timber.d("Key %1$s, value %2$s", entry.getKey(), entry.getValue());
            }
        }
    }
}
