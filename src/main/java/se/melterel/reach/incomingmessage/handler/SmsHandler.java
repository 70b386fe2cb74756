/*
 * Dispatches SMS messages by their action string: sending a text to several numbers, marking
 * messages read or unread, or deleting messages by id. Each action parses the message data into
 * its own payload type and then passes ids or numbers to the SMS interactor. Success is reported
 * after the chosen action returns, and an IOException from parsing or from the interactor reports
 * failure instead.
 */
package se.melterel.reach.incomingmessage.handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import se.melterel.cometh.ComethMessage;
import se.melterel.reach.incomingmessage.api.JsonDataParser;
import se.melterel.reach.incomingmessage.api.MessageHandler;
import se.melterel.reach.incomingmessage.payload.DeleteSms;
import se.melterel.reach.incomingmessage.payload.ReadSms;
import se.melterel.reach.incomingmessage.payload.SendSms;
import se.melterel.reach.interactor.sms.SmsInteractor;

import timber.log.Timber;

/**
 * Send/Mark read SMS messages, delete SMS conversation.
 */
public class SmsHandler implements MessageHandler {
    private static final String TAG = SmsHandler.class.getSimpleName();

    private JsonDataParser mParser;
    private SmsInteractor mSmsInteractor;

    public SmsHandler(JsonDataParser parser, SmsInteractor smsInteractor) {
        mParser = parser;
        mSmsInteractor = smsInteractor;
    }

    @Override
    public void handleMessage(ComethMessage comethMessage, MessageHandlerResponseListener listener) {
        try {
            // An action that matches none of the cases does nothing but still reports success. A
            // null action makes the string switch throw NullPointerException, which is not caught
            // here.
            switch (comethMessage.getAction()) {
                case "se.melterel.reach.SEND_SMS":
                    SendSms sendSms = mParser.parseData(comethMessage.getData(), SendSms.class);
                    sendSmsMessages(sendSms);
                    break;
                case "se.melterel.reach.MARK_MESSAGE":
                    // MARK_MESSAGE carries a JSON list, so it uses parseDataList; the other two
                    // actions carry a single object.
                    List<ReadSms> readSmses = mParser.parseDataList(comethMessage.getData(), ReadSms.class);
                    markSmsMessages(readSmses);
                    break;
                case "se.melterel.reach.DELETE_MESSAGES":
                    DeleteSms deleteSms = mParser.parseData(comethMessage.getData(), DeleteSms.class);
                    deleteSmsMessages(deleteSms);
                    break;
            }

            listener.onMessageHandled();

        } catch (IOException e) {
            Timber.e("unable to parse data");
            listener.onMessageHandledFailed();
        }
    }

    private void deleteSmsMessages(DeleteSms deleteSms) throws IOException {
        mSmsInteractor.deleteMessages(deleteSms.getIds());
    }

    private void markSmsMessages(List<ReadSms> readSmses) throws IOException {
        // Splits the entries by their read flag; for example, [{a,true},{b,false},{c,true}] gives
        // read [a,c] and unread [b]. Both interactor calls are made even when one of the lists is
        // empty.
        List<String> idsToMarkRead = new ArrayList<>();
        List<String> idsToMarkNotRead = new ArrayList<>();
        for (ReadSms readSms : readSmses) {
            if (readSms.isRead()) {
                idsToMarkRead.add(readSms.getId());
            } else {
                idsToMarkNotRead.add(readSms.getId());
            }
        }
        mSmsInteractor.markMessagesRead(idsToMarkRead);
        mSmsInteractor.markMessagesUnread(idsToMarkNotRead);
    }


    private void sendSmsMessages(SendSms sendSms) throws IOException {
        mSmsInteractor.sendMessages(sendSms.getNumbers(), sendSms.getText());
    }
}
