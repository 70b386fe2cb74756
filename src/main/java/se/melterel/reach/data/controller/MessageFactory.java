package se.melterel.reach.data.controller;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import se.melterel.cometh.ComethMessage;
import se.melterel.reach.AbstractLogWrapper;
import se.melterel.reach.AccountMetaData;
import se.melterel.reach.MessageTypes;
import se.melterel.reach.ReachCallLogWrapper;
import se.melterel.reach.ReachContact;
import se.melterel.reach.ReachContactsWrapper;
import se.melterel.reach.ReachListCacheInfo;
import se.melterel.reach.ReachSMSLogWrapper;
import se.melterel.reach.User;
import se.melterel.reach.data.DataUtils;
import se.melterel.reach.data.model.AbstractModel;
import se.melterel.reach.data.model.CallsModel;
import se.melterel.reach.data.model.ContactsModel;
import se.melterel.reach.data.model.MessagesModel;

/**
 * Builds the messages the phone posts to the server.
 */
public class MessageFactory {

    private Context mContext;
    private User mUser;

    public MessageFactory(Context context, User user) {
        mContext = context;
        mUser = user;
    }

    /**
     * A new message from this user's installation, stamped with the current time.
     */
    public ComethMessage getReachMessage() {
        ComethMessage message = new ComethMessage();
        message.setCloudId(mUser.getCloudId());
        message.setTimestamp(System.currentTimeMillis());
        return message;
    }

    /**
     * The message for a change request: its command as action and what its model holds as data
     * (none without a model). Contacts, messages and calls go in their wrappers with a cache info
     * whose hash is the given fingerprint; without the list (withList false) only that cache info
     * is sent, and other models send no data.
     */
    public ComethMessage getComethMessage(ChangeRequest changeRequest, String fingerprint, boolean withList) {
        ComethMessage message = getReachMessage();
        String command = changeRequest.getCommand();
        AbstractModel model = changeRequest.getModel();
        message.setAction(command);
        if (model == null) {
            return message;
        }

        AbstractLogWrapper wrapper = null;
        if (MessageTypes.CONTACTS_POST.equals(command)) {
            ReachContactsWrapper contactsWrapper = new ReachContactsWrapper();
            if (withList) {
                List<ReachContact> contacts = ((ContactsModel) model).getLatestData();
                contactsWrapper.setContacts(contacts);
                contactsWrapper.setAccountMetaData(getAccountMetaData(contacts));
            }
            wrapper = contactsWrapper;
        } else if (MessageTypes.SMS_LOG_POST.equals(command)) {
            ReachSMSLogWrapper smsLogWrapper = new ReachSMSLogWrapper();
            if (withList) {
                smsLogWrapper.setSmslog(((MessagesModel) model).getLatestData());
            }
            wrapper = smsLogWrapper;
        } else if (MessageTypes.CALL_LOG_POST.equals(command)) {
            ReachCallLogWrapper callLogWrapper = new ReachCallLogWrapper();
            if (withList) {
                callLogWrapper.setCalllog(((CallsModel) model).getLatestData());
            }
            wrapper = callLogWrapper;
        }

        if (wrapper != null) {
            ReachListCacheInfo cacheInfo = new ReachListCacheInfo();
            cacheInfo.setHash(fingerprint);
            wrapper.setCacheInfo(cacheInfo);
            message.setData(wrapper);
        } else if (withList) {
            message.setData(model.getLatestData());
        }
        return message;
    }

    private AccountMetaData getAccountMetaData(List<ReachContact> contacts) {
        Map<String, String> icons = DataUtils.getEncodedIcons(DataUtils.getAccountIcons(contacts, mContext));
        AccountMetaData accountMetaData = new AccountMetaData();
        // keySet and values of one map iterate in the same order, so names and icons pair up.
        accountMetaData.setAccountTypeNames(new ArrayList<>(icons.keySet()));
        accountMetaData.setAccountTypeIcons(new ArrayList<>(icons.values()));
        return accountMetaData;
    }
}
