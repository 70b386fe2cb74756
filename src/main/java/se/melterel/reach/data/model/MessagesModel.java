/*
 * Keeps an in-memory list of the device's SMS and MMS messages and passes newly arrived messages
 * to registered listeners. The constructor registers system receivers for incoming SMS/MMS and for
 * sent confirmations, local receivers for mark-read and delete requests, and a content observer on
 * the SMS provider, then requests a first load through doRefresh. refresh waits for the contacts
 * model's first load, reads the inbox, the sent folder and multipart MMS rows into a fresh list,
 * attaches contact ids, and swaps that list in under mLock. Marking and deleting write to the
 * provider and then call doRefresh. onDestroy undoes every registration made in the constructor
 * and drops all listeners.
 */
package se.melterel.reach.data.model;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import se.melterel.reach.ReachIncomingSMS;
import se.melterel.reach.ReachSmslog;
import se.melterel.reach.data.ContactMatcher;
import se.melterel.reach.data.DataUtils;
import se.melterel.reach.util.content.ReachBroadcastReceiver;
import se.melterel.reach.util.content.ReachContentObserver;

import timber.log.Timber;

public class MessagesModel extends AbstractDataModel {
    /**
     * One instance is registered for both the SMS and the MMS filter, so the intent action picks
     * the path: SMS is built and delivered right away from the PDUs, while MMS delivery is handed
     * to a background task that waits before querying.
     */
    private class MessagesReceiver extends ReachBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // notifyEntered and notifyExiting bracket the handler; because every exception is
            // caught below, notifyExiting is reached on every path, including when extras is null.
            notifyEntered();

            Timber.d("SMS_RECEIVED");
            Bundle extras = intent.getExtras();
            String action = intent.getAction();

            if (extras != null) {
                try {
                    ReachIncomingSMS incomingSMS = new ReachIncomingSMS();
                    if (INTENT_SMS_RECEIVED.equals(action)) {
                        // The "pdus" extra holds one byte array per segment of the incoming
                        // message.
                        Object[] smsExtra = (Object[]) extras.get("pdus");
                        if (smsExtra != null && smsExtra.length > 0) {
                            // Only the first PDU supplies timestamp and sender; later PDUs
                            // contribute only body text, appended in order, so segments "Hel", "lo
                            // ", "there" become "Hello there".
                            SmsMessage  sms  = SmsMessage.createFromPdu((byte[]) smsExtra[0]);
                            incomingSMS.setTimestamp(String.valueOf(sms.getTimestampMillis()));
                            incomingSMS.setAddress(sms.getOriginatingAddress());
                            incomingSMS.setReceived(true);
                            incomingSMS.setRead(false);
                            incomingSMS.setBody(sms.getMessageBody());
                            if (smsExtra.length > 1) {
                                StringBuilder messageBuilder = new StringBuilder(incomingSMS.getBody());
                                for (int i = 1; i<smsExtra.length; i++){
                                    messageBuilder.append(SmsMessage.createFromPdu((byte[]) smsExtra[i]).getMessageBody());
                                }
                                incomingSMS.setBody(messageBuilder.toString());
                            }
                            for (MessageActionListener listener: mListeners) {
                                listener.onMessageArrived(incomingSMS);
                            }
                        }
                    }
                    else if (INTENT_MMS_RECEIVED.equals(action)) {
                        /* Looks up the newly received MMS after a short delay and passes it to the listeners */
                        new GetLatestMmsTask().execute();
                    }
                } catch (Exception e) {
                    // Any failure, such as an element of pdus that is not a byte array, is logged
                    // here and swallowed, so no listener is told about that message.
                    Timber.d("onReceive(): " + e.getMessage());
                    e.printStackTrace();
                }
            }
            notifyExiting();
            printTime(MessagesReceiver.class);
        }
    }

    /**
     * Handle incoming MMS messages
     */
    private static final int NEW_MMS_COUNTDOWN = 2000;

    /**
     * An MMS whose date is this many milliseconds (one minute) or more before the query time is
     * not reported as newly arrived.
     */
    private static final int NEW_MMS_TIMEOUT = 60000; // ms

    /**
     * doInBackground sleeps NEW_MMS_COUNTDOWN (2000 ms) off the main thread and then reads the
     * newest MMS; onPostExecute runs on the main thread and delivers the result to every listener.
     */
    class GetLatestMmsTask extends AsyncTask<Void, Void, ReachIncomingSMS> {
        @Override
        protected ReachIncomingSMS doInBackground(Void... params) {
            ReachIncomingSMS sms = null;
            try {
                // If the sleep is interrupted, the query is skipped and null is returned, so no
                // listener is called.
                Thread.sleep(NEW_MMS_COUNTDOWN);
                sms = queryLatestIncomingMms();
            } catch (InterruptedException e) {
                // Do nothing
            }
            // Null also comes back when the newest MMS is not multipart, has no readable body, is
            // a minute or more old, or was sent from this device.
            return sms;
        }

        @Override
        protected void onPostExecute(ReachIncomingSMS incomingSMS) {
            if (incomingSMS != null) {
                for (MessageActionListener listener : mListeners) {
                    listener.onMessageArrived(incomingSMS);
                }
            }
        }
    }

    /**
     * getResultCode carries the outcome of the send attempt; only RESULT_OK writes anything,
     * copying the address and body extras into the sent folder, while the error codes are only
     * logged.
     */
    private class SentMessageReceiver extends ReachBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyEntered();

            try {
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        String number = intent.getStringExtra("address");
                        String text = intent.getStringExtra("body");

                        // Both extras must be non-empty; the early return below also skips
                        // doRefresh, notifyExiting and printTime.
                        if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(text)) {
                            Timber.d("SMS sent to: " + number + ". text: " + text);
                            ContentValues values = new ContentValues();
                            values.put("address", number);
                            values.put("body", text);
                            // Only address and body are supplied, so every other column of the new
                            // sent row takes the provider's default.
                            mContext.getContentResolver().insert(SENT_URI, values);
                        }
                        else {
                            Timber.d("Number or text empty, nothing added");
                            return;
                        }

                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        Timber.d("Null PDU");
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        Timber.d("Radio off");
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        Timber.d("Generic failure");
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        Timber.d("No service");
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Timber.d("SMS Sent error: " + e.getMessage());
            }
            // A refresh is requested after every result code, including the error codes and the
            // default case.
            doRefresh();
            notifyExiting();
            printTime(SentMessageReceiver.class);
        }
    }

    /**
     * Throttles refreshes to at most one per MIN_INTERVAL ms; a change arriving sooner is counted
     * but dropped, and no later refresh is scheduled for it. With construction at t=0, changes at
     * 500 ms (ignored), 1200 ms (refresh, last=1200) and 2000 ms (800 ms gap, ignored).
     */
    public class MessagesObserver extends ReachContentObserver {
        private final String TAG = MessagesObserver.class.getSimpleName();
        private static final long MIN_INTERVAL = 1000;
        private static final long MS_PER_HOUR = 1000 * 60 * 60;

        private int mChangeCount;
        private long mStartTime;
        private long mLastChangeTime;
        private DecimalFormat mFormat;

        public MessagesObserver() {
            super(null);
            mFormat = new DecimalFormat("#.##");

            // Both times start at construction, so a change within the first second after
            // construction does not refresh.
            mStartTime = mLastChangeTime = SystemClock.uptimeMillis();
        }

        @Override
        public void onChange(boolean selfChange) {
            notifyEntered();
            super.onChange(selfChange);

            // Every change is counted, throttled or not, and the count feeds only the rate in the
            // log line.
            mChangeCount++;
            Timber.d("MESSAGES_CHANGED (Rate: " + getChangesPerHour() + "/hour");

            long now = SystemClock.uptimeMillis();
            // timeSinceLast is in milliseconds of uptime, which does not advance while the device
            // is in deep sleep.
            long timeSinceLast = now - mLastChangeTime;
            if (timeSinceLast >= MIN_INTERVAL) {
                Timber.d("Messages will be refreshed, " + timeSinceLast + " minutes have passed since last time");
                mLastChangeTime = now;
                doRefresh();
            }

            notifyExiting();
            printTime(MessagesObserver.class);
        }

        /**
         * Rate is changes divided by hours since construction: 3 changes after 1,800,000 ms is 0.5
         * h, giving "6"; 7 changes over 3 h gives 2.333, which "#.##" formats as "2.33". Right
         * after construction the hours are near zero, so the rate is very large.
         */
        private String getChangesPerHour() {
            long timePassed = SystemClock.uptimeMillis() - mStartTime;
            double hoursPassed = timePassed / ((double) MS_PER_HOUR);
            double changesPerHour = mChangeCount / hoursPassed;

            return mFormat.format(changesPerHour);
        }
    }

    /**
     * Reached through the local broadcast manager with a string "id" extra in the same form as the
     * list entries; notifyExiting and printTime run only when the extras are valid.
     */
    public class DeleteMessageReceiver extends ReachBroadcastReceiver {
        private final String TAG = DeleteMessageReceiver.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {
            notifyEntered();

            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey("id")) {
                String id = extras.getString("id");
                Timber.d("Deleting message " + id);
                deleteMessage(id);

                notifyExiting();
                printTime(DeleteMessageReceiver.class);
            } else {
                Timber.w("Invalid extras");
            }
        }
    }

    /**
     * Needs both an "id" and a boolean "read" extra before calling setMessageRead; as with
     * deletion, the exit notification runs only on the valid path.
     */
    public class MarkMessageReceiver extends ReachBroadcastReceiver {
        private final String TAG = MarkMessageReceiver.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {
            notifyEntered();

            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey("id") && extras.containsKey("read")) {
                String id = extras.getString("id");
                boolean read = extras.getBoolean("read");
                Timber.d("Marking message " + id + " as " + (read ? "read" : "unread"));
                setMessageRead(id, read);

                notifyExiting();
                printTime(MarkMessageReceiver.class);
            } else {
                Timber.w("Invalid extras");
            }
        }
    }

    private static final String TAG = MessagesModel.class.getSimpleName();
    /**
     * The two actions are compared in MessagesReceiver to choose the SMS or the MMS path.
     */
    private static final String INTENT_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    private static final String INTENT_MMS_RECEIVED = "android.provider.Telephony.WAP_PUSH_RECEIVED";
    private static final Uri INBOX_URI = Uri.parse("content://sms/inbox");
    private static final Uri SENT_URI = Uri.parse("content://sms/sent");
    /**
     * The order of this projection must match the ID to READ index constants below; changing one
     * requires changing the other.
     */
    private static final String[] PROJECTION = new String[]{"_id", "address", "body", "date", "read"};
    private static final int ID = 0;
    private static final int ADDRESS = 1;
    private static final int BODY = 2;
    private static final int DATE = 3;
    private static final int READ = 4;
    /**
     * MMS entries get ids of this prefix plus the provider id, such as "mms42", which keeps them
     * apart from numeric SMS ids; setMessageRead and deleteMessage strip it to pick the MMS
     * provider.
     */
    public static final String MMS_ID_PREFIX = "mms";
    private static final Uri MMS_URI = Uri.parse("content://mms/");
    /**
     * Only rows with one of these two content types are treated as MMS messages, both in the full
     * list and in the newest-MMS lookup.
     */
    private static final String MMS_MIME_TYPE_RELATED = "application/vnd.wap.multipart.related";
    private static final String MMS_MIME_TYPE_MIXED = "application/vnd.wap.multipart.mixed";
    private static final String MMS_MIME_TYPE_MESSAGE = "application/vnd.wap.mms-message";
    private static final int MMS_ID_COLUMN = 0;
    private static final int MMS_CONTENT_TYPE_COLUMN = 1;
    private static final int MMS_DATE_COLUMN = 2;
    private static final int MMS_READ_COLUMN = 3;
    /**
     * The order of this projection must match the MMS_*_COLUMN indices above.
     */
    private static final String[] MMS_PROJECTION = new String[]{"_id", "ct_t", "date", "read"};
    private static final Uri MMS_BODY_URI = Uri.parse("content://mms/part");
    /**
     * Only the "ct" and "text" columns of a part are read; "_data" is projected but not used.
     */
    private static final String[] MMS_BODY_PROJECTION = new String[]{"ct", "_data", "text"};
    private static final String MMS_BODY_CONTENT_TYPE = "ct";
    private static final String MMS_BODY_DATA = "_data";
    private static final String MMS_BODY_TEXT = "text";
    /**
     * The {0} placeholder is filled with the MMS id to form the per-message address URI.
     */
    private static final String MMS_ADDR_URI = "content://mms/{0}/addr";
    private static final String MMS_ADDR_TYPE = "type";
    private static final String MMS_ADDR_ADDRESS = "address";
    /**
     * A sender address equal to this value marks the MMS as sent from this device.
     */
    private static final String MMS_ADDR_SENDER_NOT_SET = "insert-address-token";
    private static final String[] MMS_ADDR_PROJECTION = new String[]{MMS_ADDR_TYPE, MMS_ADDR_ADDRESS};

    /**
     * Guards the reads and the swap of mMessages; refresh always installs a new list and never
     * changes one already published, so a list returned by getLatestData is not modified
     * afterwards by this class.
     */
    private Object mLock = new Object();
    private ArrayList<ReachSmslog> mMessages;
    private Context mContext;
    private MessagesReceiver mMessagesReceiver;
    private SentMessageReceiver mSentMessageReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;
    private MarkMessageReceiver mMarkMessageReceiver;
    private DeleteMessageReceiver mDeleteMessageReceiver;
    private MessagesObserver mMessagesObserver;
    /**
     * A plain list that is added to by registerMessageActionListener, iterated by the receiver and
     * the MMS task, and cleared in onDestroy.
     */
    private ArrayList<MessageActionListener> mListeners;


    public MessagesModel(Context context, ReachModel model) {
        super(model);
        mContext = context;
        mMessages = new ArrayList<>();
        mListeners = new ArrayList<>();

        mMessagesReceiver = new MessagesReceiver();
        IntentFilter incomingSmsIntentFilter = new IntentFilter(INTENT_SMS_RECEIVED);
        IntentFilter incomingMmsIntentFilter = new IntentFilter(INTENT_MMS_RECEIVED);
        try {
            // addDataType can throw a checked malformed-type exception; if it does, the filter is
            // still registered, but without a data type.
            incomingMmsIntentFilter.addDataType(MMS_MIME_TYPE_MESSAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A high priority places these receivers ahead of lower-priority receivers of ordered
        // broadcasts.
        incomingSmsIntentFilter.setPriority(999);
        incomingMmsIntentFilter.setPriority(999);
        mContext.registerReceiver(mMessagesReceiver, incomingSmsIntentFilter);
        mContext.registerReceiver(mMessagesReceiver, incomingMmsIntentFilter);

        mSentMessageReceiver = new SentMessageReceiver();
        mContext.registerReceiver(mSentMessageReceiver, new IntentFilter("se.melterel.reach.MESSAGE_SENT"));

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);

        mMarkMessageReceiver = new MarkMessageReceiver();
        mLocalBroadcastManager.registerReceiver(mMarkMessageReceiver, new IntentFilter("se.melterel.reach.MARK_MESSAGE"));

        mDeleteMessageReceiver = new DeleteMessageReceiver();
        mLocalBroadcastManager.registerReceiver(mDeleteMessageReceiver, new IntentFilter("se.melterel.reach.DELETE_MESSAGES"));

        mMessagesObserver = new MessagesObserver();
        mContext.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, mMessagesObserver);

        // Requests the first load, so the list is empty only until that refresh completes.
        doRefresh();
    }

    @Override
    public ArrayList<ReachSmslog> getLatestData() {
        Timber.d("Sending message log");
        synchronized (mLock) {
            return mMessages;
        }
    }

    /* Uri (INBOX/SENT) -> list of SMS (mutated in method) */
    private void queryMessages(List<ReachSmslog> smsMessages, Uri uri, boolean received)  {
        // These counters exist only for the summary log line at the end.
        int nbrRead = 0;
        int nbrUnread = 0;
        int nbrUnknown = 0;

        // Each folder comes back newest first, so the combined list is inbox, then sent, then MMS,
        // each newest first, but it is not sorted as a whole.
        Cursor cursor = mContext.getContentResolver().query(uri, PROJECTION, null, null, "date DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ReachSmslog sms = new ReachSmslog();

                    sms.setId(cursor.getString(ID));
                    sms.setAddress(DataUtils.cleanNumber(cursor.getString(ADDRESS)));
                    sms.setBody(cursor.getString(BODY));
                    sms.setTimestamp(cursor.getString(DATE));

                    // Any nonzero read value counts as read: read=2 is logged and tallied as
                    // unknown, yet setRead(true) is stored.
                    int read = cursor.getInt(READ);
                    if (read != 0 && read != 1)
                        Timber.d("Unknown read status: " + read);

                    if (read == 0) nbrUnread++;
                    else if (read == 1) nbrRead++;
                    else nbrUnknown++;

                    sms.setRead(read != 0);
                    sms.setReceived(received);

                    smsMessages.add(sms);
                }
            } finally {
                cursor.close();
            }
        }

        Timber.d(uri.toString() + ": " + nbrRead + " read, " + nbrUnread + " unread, " + nbrUnknown + " unknown");
    }

   /* Collects all multipart MMS messages into the given list */
    private void queryMmsMessages(List<ReachSmslog> smsMessages) {
        // Scans every MMS row newest first and keeps only the multipart types with a non-null
        // body.
        Cursor cursor = mContext.getContentResolver().query(MMS_URI, MMS_PROJECTION, null, null, "date DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String contentType = cursor.getString(MMS_CONTENT_TYPE_COLUMN);
                    if (MMS_MIME_TYPE_RELATED.equals(contentType) || MMS_MIME_TYPE_MIXED.equals(contentType)) {
                        ReachSmslog mms = new ReachSmslog();
                        // The MMS date is in seconds; multiplying by 1000 puts it in the same
                        // milliseconds as the SMS timestamps.
                        long date = cursor.getLong(MMS_DATE_COLUMN) * 1000L;
                        int read = cursor.getInt(MMS_READ_COLUMN);
                        // A non-numeric id throws NumberFormatException, which is not caught here
                        // and leaves refresh through this method.
                        long id = Long.parseLong(cursor.getString(MMS_ID_COLUMN));
                        String body = getMmsBody(id);
                        // A null body means the part query failed; an MMS with no text parts gets
                        // an empty body and is still listed.
                        if (body != null) {
                            mms.setId(MMS_ID_PREFIX + id);
                            mms.setTimestamp(Long.toString(date));
                            mms.setRead(read != 0);
                            mms.setBody(body);
                            setAddressNumberAndReceivedStatus(mms, id);
                            smsMessages.add(mms);
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Gets the latest incoming MMS message. If the fetched item is not a recent
     * incoming MMS, null shall be returned instead.
     *
     * @return the latest incoming MMS, if it exists. Otherwise,
     *         return NULL.
     */
    private ReachIncomingSMS queryLatestIncomingMms() {
        // Only the newest MMS row is examined; if it fails any check, null is returned even when
        // an older row would qualify.
        Cursor cursor = mContext.getContentResolver().query(MMS_URI, MMS_PROJECTION,
                null, null, "date DESC LIMIT 1");
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String contentType = cursor.getString(MMS_CONTENT_TYPE_COLUMN);
                    if (MMS_MIME_TYPE_RELATED.equals(contentType) ||
                            MMS_MIME_TYPE_MIXED.equals(contentType)) {
                        ReachIncomingSMS mms = null;
                        long date = cursor.getLong(MMS_DATE_COLUMN) * 1000L;
                        int read = cursor.getInt(MMS_READ_COLUMN);
                        long id = Long.parseLong(cursor.getString(MMS_ID_COLUMN));
                        String body = getMmsBody(id);
                        // howOld compares milliseconds: a date 30 s ago gives 30000 < 60000 and is
                        // accepted, while 90 s ago gives null.
                        long howOld = System.currentTimeMillis() - date;
                        if (body != null && howOld < NEW_MMS_TIMEOUT) {
                            // A throwaway log entry receives the address and direction lookup,
                            // because setAddressNumberAndReceivedStatus writes into a ReachSmslog.
                            ReachSmslog dummySmsLog = new ReachSmslog();
                            setAddressNumberAndReceivedStatus(dummySmsLog, id);
                            String number = dummySmsLog.getAddress();
                            boolean received = dummySmsLog.isReceived();
                            // An MMS marked as sent by this device leaves mms null, so outgoing
                            // messages are never reported as arrivals.
                            if (received) {
                                mms = new ReachIncomingSMS();
                                mms.setTimestamp(Long.toString(date));
                                mms.setRead(read != 0);
                                mms.setBody(body);
                                mms.setReceived(true);
                                mms.setAddress(number);
                            }
                        }
                        return mms;
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /* Uses the message id to get the text body for the MMS message. */
     private String getMmsBody(long mmsId) {
        String body = null;
        // Every part row whose mid equals the message id belongs to this MMS.
        String selectionPart = "mid=" + mmsId;
        Cursor cPart = mContext.getContentResolver().query(MMS_BODY_URI, MMS_BODY_PROJECTION, selectionPart, null, null);
        if (cPart != null) {
            try {
                StringBuilder sb = new StringBuilder();
                while (cPart.moveToNext()) {
                    // Only text/plain parts count, and several are joined with no separator; a
                    // null text column is appended by StringBuilder as the four characters "null".
                    String contentType = cPart.getString(cPart.getColumnIndex(MMS_BODY_CONTENT_TYPE));
                    if ("text/plain".equals(contentType)) {
                        String data = cPart.getString(cPart.getColumnIndex(MMS_BODY_TEXT));
                        sb.append(data);
                    }
                }
                body = sb.toString();
            } catch (Exception e){
                Timber.d("Exception when getting mms body");
            } finally {
                if (cPart != null) cPart.close();
            }
        }
        return body;
    }

    /* Used to set the sent-status & address for an MMS message. */
    private void setAddressNumberAndReceivedStatus(ReachSmslog mms, long mmsId) {
        // Selects the address rows of this message id.
        String selectionAdd = "msg_id=" + mmsId;
        // Passed as a string so the id is not formatted with digit grouping
        String uriStr = MessageFormat.format(MMS_ADDR_URI, String.valueOf(mmsId));
        Uri uriAddress = Uri.parse(uriStr);
        Cursor cAdd = mContext.getContentResolver().query(uriAddress, MMS_ADDR_PROJECTION, selectionAdd, null, null);
        String fromNumber = null;
        String toNumber = null;
        String number;
        // Received stays true unless a sender row carries the not-set token, so a message with no
        // address rows counts as received with a null address.
        boolean received = true;
        try {
            if (cAdd != null && cAdd.moveToFirst()) {
                do {
                    // Rows of type 137 give the sender and rows of type 151 the recipient; other
                    // types are only logged, and with several recipient rows the last one read
                    // wins.
                    int type = cAdd.getInt(cAdd.getColumnIndex(MMS_ADDR_TYPE));
                    switch (type) {
                        case 137:
                            fromNumber = cAdd.getString(cAdd.getColumnIndex(MMS_ADDR_ADDRESS));
                            if (MMS_ADDR_SENDER_NOT_SET.equals(fromNumber))
                                received = false;
                            break;
                        case 151:
                            toNumber = cAdd.getString(cAdd.getColumnIndex(MMS_ADDR_ADDRESS));
                            break;
                        default:
                            Timber.d("Unknown if message was sent or received");
                            break;
                    }
                } while (cAdd.moveToNext());
            }
            // For a message from this device the recipient is shown; otherwise the sender is.
            if (MMS_ADDR_SENDER_NOT_SET.equals(fromNumber)) // Message sent by this device
                number = toNumber;
            else
                number = fromNumber;
        } finally {
            if (cAdd != null) {
                cAdd.close();
            }
        }
        mms.setAddress(DataUtils.cleanNumber(number));
        mms.setReceived(received);
    }

    @Override
    protected void refresh() {
        Timber.d("refresh(): Starting");
        // The numbers are matched against the contacts, so their first load comes first.
        ((ContactsModel) getReachModel().getModelByClass(ContactsModel.class)).awaitFirstRefresh();
        // The new list is built apart from mMessages, so readers keep seeing the previous list
        // until the swap below.
        ArrayList<ReachSmslog> messages = new ArrayList<>();
        queryMessages(messages, INBOX_URI, true);
        queryMessages(messages, SENT_URI, false);
        queryMmsMessages(messages);
        // Contact ids are filled in before the list is published, using the contacts list that the
        // wait above made available.
        ContactMatcher.updateMessagesWithContactId(((ContactsModel) getReachModel().getModelByClass(ContactsModel.class)).getLatestData(), messages);
        synchronized (mLock) {
            mMessages = messages;
        }
        Timber.d("refresh(): Done");
    }

    /**
     * "mms42" updates the MMS row with _id 42, and "17" updates the SMS row with _id 17. doRefresh
     * is called and true is returned even when the id is invalid or matches no row; false only
     * comes from an exception other than NumberFormatException.
     */
    public boolean setMessageRead(String id, boolean read) {
        try {
            ContentValues contentValues = new ContentValues();
            if (read) {
                contentValues.put("read", 1);
            } else {
                contentValues.put("read", 0);
            }
            // The length test keeps a bare "mms" out of this branch; it falls through to the SMS
            // branch, fails parsing there, and is only logged.
            if (id != null && id.contains(MMS_ID_PREFIX) && id.length() > MMS_ID_PREFIX.length()) {
                try {
                    String mmsIntId = id.substring(MMS_ID_PREFIX.length());
                    long lid = Long.parseLong(mmsIntId);
                    mContext.getContentResolver().update(Uri.parse("content://mms/"), contentValues, "_id=" + lid, null);
                } catch (NumberFormatException e) {
                    Timber.d("id not a number");
                }
            } else if (id != null) {
                try {
                    long lid = Long.parseLong(id);
                    mContext.getContentResolver().update(Uri.parse("content://sms/"), contentValues, "_id=" + lid, null);
                } catch (NumberFormatException e) {
                    Timber.d("id not a number");
                }
            } else {
                Timber.d("id not as expected: " + id);
            }
            doRefresh();
            return true;
        } catch (Exception e) {
            Timber.d("setMessageRead(): Failed to mark message as read");
            return false;
        }
    }

    public boolean deleteMessage(String id) {
        try {
            if (id != null && id.contains(MMS_ID_PREFIX)) {
                String mmsId = null;
                if (id.length() > MMS_ID_PREFIX.length()) {
                    try {
                        mmsId = id.substring(MMS_ID_PREFIX.length());
                        long lid = Long.parseLong(mmsId);
                        mContext.getContentResolver().delete(Uri.parse("content://mms/" + lid), null, null);
                    } catch (NumberFormatException e) {
                        Timber.d("id not a number");
                    }
                }
            } else if (id != null) {
                if (id.length() > 0) {
                    try {
                        long lid = Long.parseLong(id);
                        mContext.getContentResolver().delete(Uri.parse("content://sms/" + lid), null, null);
                    } catch (NumberFormatException e) {
                        Timber.d("id not a number");
                    }
                }
            } else {
                Timber.d("id not as expected: " + id);
            }
            doRefresh();
            return true;
        } catch (Exception e) {
            Timber.d("deleteMessage(): Failed to delete message");
            return false;
        }

    }

    @Override
    public void onDestroy() {
        mContext.unregisterReceiver(mMessagesReceiver);
        mContext.unregisterReceiver(mSentMessageReceiver);
        mLocalBroadcastManager.unregisterReceiver(mMarkMessageReceiver);
        mLocalBroadcastManager.unregisterReceiver(mDeleteMessageReceiver);
        mContext.getContentResolver().unregisterContentObserver(mMessagesObserver);
        mListeners.clear();
    }

    /**
     * There is no duplicate check, so a listener added twice is notified twice for each message.
     */
    public void registerMessageActionListener(MessageActionListener listener) {
        mListeners.add(listener);
    }

    /**
     * onMessageArrived is called with each incoming SMS from MessagesReceiver and with each new
     * incoming MMS from GetLatestMmsTask.onPostExecute.
     */
    public interface MessageActionListener {
        void onMessageArrived(ReachIncomingSMS incomingSMS);
    }

}
