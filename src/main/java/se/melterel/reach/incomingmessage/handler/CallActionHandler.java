/*
 * Carries out call-control commands by action: making a call and acknowledging one read a payload,
 * while silencing, rejecting and hanging up call the interactor directly. Success is then reported
 * for every action; only an IOException from parsing is reported as failure.
 */
package se.melterel.reach.incomingmessage.handler;

import java.io.IOException;

import se.melterel.cometh.ComethMessage;
import se.melterel.reach.incomingmessage.api.JsonDataParser;
import se.melterel.reach.incomingmessage.api.MessageHandler;
import se.melterel.reach.incomingmessage.payload.AcknowledgeCall;
import se.melterel.reach.incomingmessage.payload.MakeCall;
import se.melterel.reach.interactor.call.CallInteractor;

import timber.log.Timber;

public class CallActionHandler implements MessageHandler {

    private static final String TAG = CallActionHandler.class.getSimpleName();
    private JsonDataParser mParser;
    private CallInteractor mCallInteractor;



    public CallActionHandler(JsonDataParser parser,
                             CallInteractor callInteractor) {
        mParser = parser;
        mCallInteractor = callInteractor;
    }


    @Override
    public void handleMessage(ComethMessage message, MessageHandlerResponseListener responseListener) {
        try {
            String action = message.getAction();
            switch(action) {
                case "se.melterel.reach.MAKE_CALL":
                    // The payload becomes a MakeCall and its number is handed to the interactor
                    // unchanged.
                    MakeCall makeCall = mParser.parseData(message.getData(), MakeCall.class);
                    String number = makeCall.getNumber();
                    mCallInteractor.makeCall(number);
                    Timber.d("Making call to: " + number);

                    break;
                case "se.melterel.reach.ANSWER_CALL":
                    // Answering is not handled
                    break;
                case "se.melterel.reach.SILENCE_CALL":
                    mCallInteractor.silenceRinger();
                    break;
                case "se.melterel.reach.REJECT_CALL":
                    mCallInteractor.rejectCall();
                    break;
                case "se.melterel.reach.HANGUP_CALL":
                    mCallInteractor.hangup();
                    break;
                case "se.melterel.reach.ACKNOWLEDGE_CALL":
                    // The payload supplies the call id and an ack flag, both passed straight to
                    // the interactor.
                    AcknowledgeCall acknowledgeCall= mParser.parseData(message.getData(), AcknowledgeCall.class);
                    mCallInteractor.acknowledgeCall(acknowledgeCall.getId(), acknowledgeCall.isAck());
                    break;

            }

            // Reached for any action, including ANSWER_CALL and actions with no case, so those
            // report success with no effect.
            responseListener.onMessageHandled();
        } catch (IOException e) {
            // Exceptions other than IOException are not caught here and leave the listener
            // unanswered.
            Timber.e("Unable to parse data");
            responseListener.onMessageHandledFailed();
        }


    }


}
