/*
 * Passes sending straight to SmsSender and turns each mark or delete request into in-app
 * broadcasts. Every id in a list produces its own LocalBroadcastManager broadcast. An empty list
 * therefore sends nothing, and a duplicate id is broadcast twice.
 */
package se.melterel.reach.interactor.sms;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import se.melterel.reach.service.SmsSender;

public class SmsInteractorImpl implements SmsInteractor {

    /**
     * These action strings and extra keys form the contract with whatever receiver handles the
     * broadcasts. Changing one means changing the receiver's matching value.
     */
    private static final String MARK_MESSAGE_ACTION = "se.melterel.reach.MARK_MESSAGE";
    private static final String DELETE_MESSAGES_ACTION = "se.melterel.reach.DELETE_MESSAGES";
    private static final String ID = "id";
    private static final String READ = "read";

    private SmsSender mSmsSender;
    private Context mContext;

    public SmsInteractorImpl(Context context, SmsSender smsSender) {
        mSmsSender = smsSender;
        mContext = context;
    }

    @Override
    public void sendMessages(List<String> numbers, String message) {
        mSmsSender.sendSmsMessages(numbers, message);
    }

    @Override
    public void markMessagesRead(List<String> ids) {
        for (String id : ids) {
            Intent intent = new Intent(MARK_MESSAGE_ACTION);
            intent.putExtra(ID, id);
            // The read flag selects the target state. It is true here and false in
            // markMessagesUnread, and both methods share one action.
            intent.putExtra(READ, true);

            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    @Override
    public void markMessagesUnread(List<String> ids) {
        for (String id : ids) {
            Intent intent = new Intent(MARK_MESSAGE_ACTION);
            intent.putExtra(ID, id);
            intent.putExtra(READ, false);

            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    @Override
    public void deleteMessages(List<String> ids) {
        for (String id : ids) {
            Intent intent = new Intent(DELETE_MESSAGES_ACTION);
            // A deletion carries only the id extra, with no read flag.
            intent.putExtra(ID, id);

            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }
}
