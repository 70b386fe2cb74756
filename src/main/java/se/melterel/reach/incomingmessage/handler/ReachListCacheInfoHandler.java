/*
 * Answers list requests by parsing cache info from the payload. It replies with a server change
 * request whose command is the response action that DataUtils maps from the incoming action, and
 * whose fingerprint is the parsed hash. In the factory above, the four list actions are routed
 * here: contacts, message log, call log and photos.
 */
package se.melterel.reach.incomingmessage.handler;

import java.io.IOException;

import se.melterel.cometh.ComethMessage;
import se.melterel.reach.ReachListCacheInfo;
import se.melterel.reach.data.DataUtils;
import se.melterel.reach.data.controller.ChangeRequest;
import se.melterel.reach.incomingmessage.api.JsonDataParser;
import se.melterel.reach.incomingmessage.api.MessageHandler;

import timber.log.Timber;

public class ReachListCacheInfoHandler implements MessageHandler {

    private static final String TAG = ReachListCacheInfoHandler.class.getSimpleName();
    private JsonDataParser mParser;

    public ReachListCacheInfoHandler(JsonDataParser jsonDataParser) {
        mParser = jsonDataParser;
    }

    @Override
    public void handleMessage(ComethMessage message, MessageHandlerResponseListener responseListener) {
        try {
            // If parsing fails, no change request is built and the listener gets a failure
            // instead.
            ReachListCacheInfo cacheInfo = mParser.parseData(message.getData(), ReachListCacheInfo.class);
            // No setShouldAlwaysSend call here, unlike the ping reply, so the builder's default
            // applies to this reply.
            ChangeRequest.Builder builder = new ChangeRequest.Builder(ChangeRequest.ChangeRequestType.SERVER_REQUEST)
                .setCommand(DataUtils.getResponseAction(message.getAction()))
                .setFingerprint(cacheInfo.getHash());
            responseListener.onMessageHandledWithChangeRequest(builder.build());
        } catch (IOException e) {
            Timber.e("unable to parse data");
            responseListener.onMessageHandledFailed();
        }
    }

}
