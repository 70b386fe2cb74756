package se.melterel.reach.data.controller;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import retrofit2.Response;

import se.melterel.cometh.ComethMessage;
import se.melterel.reach.net.RestClient;
import se.melterel.reach.util.ReachTimeUpdater;

import timber.log.Timber;

/**
 * Posts messages to the server on the calling thread and reports refusals to the error handler.
 */
public class ReachSender {

    private static final int HTTP_UNAUTHORIZED = 401;
    private static final int HTTP_FORBIDDEN = 403;
    private static final int HTTP_GONE = 410;
    private static final int HTTP_UPGRADE_REQUIRED = 426;

    private RestClient mRestClient;
    private ObjectMapper mObjectMapper;
    private ReachTimeUpdater mReachTimeUpdater;

    public ReachSender(RestClient restClient, ObjectMapper objectMapper, ReachTimeUpdater reachTimeUpdater) {
        mRestClient = restClient;
        mObjectMapper = objectMapper;
        mReachTimeUpdater = reachTimeUpdater;
    }

    /**
     * Posts the message. A 403 (the phone's clock is off the server's) refreshes the server time
     * and posts once more. 401, 410 and 426 go to the error handler, which may be null.
     *
     * @return true when the server accepted the message
     * @throws IOException when the server could not be reached
     */
    public boolean send(ComethMessage message, ChangeRequestProcessor.ErrorHandler errorHandler) throws IOException {
        Response<String> response = mRestClient.postComethMessage(message).execute();
        if (response.code() == HTTP_FORBIDDEN) {
            Timber.w("send(): Forbidden, updating server time and trying again");
            mReachTimeUpdater.updateServerTimeNow();
            response = mRestClient.postComethMessage(message).execute();
        }
        Timber.d("[OUTGOING/SERVER]: " + message.getAction() + " -> " + response.code());

        if (errorHandler != null) {
            switch (response.code()) {
                case HTTP_UNAUTHORIZED:
                    errorHandler.onUnauthorized();
                    break;
                case HTTP_UPGRADE_REQUIRED:
                    errorHandler.onInvalidClient();
                    break;
                case HTTP_GONE:
                    errorHandler.onStopRequested();
                    break;
            }
        }
        return response.isSuccessful();
    }
}
