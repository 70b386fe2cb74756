/*
 * Loads the device call log into a list of ReachCallog entries and relays phone call state changes
 * to registered listeners. The constructor registers a telephony listener, a call log content
 * observer, a local acknowledge receiver and a system outgoing call receiver, then starts the
 * first refresh; onDestroy undoes each registration. Each refresh waits for the contacts model's
 * first load, rebuilds the list, links entries to contacts and swaps the list in under mLock. An
 * outgoing call is reported as an OUTGOING state followed by the off-hook state, whichever of the
 * two system events arrives first.
 */
package se.melterel.reach.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

import se.melterel.reach.ReachCallState;
import se.melterel.reach.ReachCallog;
import se.melterel.reach.data.ContactMatcher;
import se.melterel.reach.data.DataUtils;
import se.melterel.reach.util.content.ReachBroadcastReceiver;
import se.melterel.reach.util.content.ReachContentObserver;

import timber.log.Timber;

public class CallsModel extends AbstractDataModel {
    private static final String TAG = CallsModel.class.getSimpleName();

    /**
     * These labels are shown in place of the call log's special numbers "-1", "-2" and "-3"; see
     * refresh.
     */
    private static final String PRIVATE_NUMBER = "(Private)";
    private static final String UNKNOWN_NUMBER = "(Unknown)";
    private static final String PAY_PHONE_NUMBER = "(Pay Phone)";

    private static final String[] PROJECTION = new String[] {
                CallLog.Calls._ID,
                CallLog.Calls.NUMBER,
                CallLog.Calls.TYPE,
                CallLog.Calls.CACHED_NAME,
                CallLog.Calls.DATE,
                CallLog.Calls.NEW,
                CallLog.Calls.DURATION
    };

    /**
     * These are positions in PROJECTION, and each must match the column order there; for example,
     * DATE = 4 reads CallLog.Calls.DATE.
     */
    private static final int ID = 0;
    private static final int NUMBER = 1;
    private static final int TYPE = 2;
    private static final int NAME = 3;
    private static final int DATE = 4;
    private static final int IS_NEW = 5;
    private static final int DURATION = 6;

    /**
     * Guards the swap of mCalls. A published list is replaced, never edited, so a reader always
     * holds a complete snapshot.
     */
    private Object mLock = new Object();
    private Context mContext;
    private TelephonyManager mTelephonyManager;
    private ArrayList<ReachCallog> mCalls;
    /**
     * Call state listeners, notified from the telephony callback and from the outgoing call
     * receiver; they are only added here and are cleared in onDestroy.
     */
    private ArrayList<CallStateListener> mListeners;

    private IncomingCallListener mIncomingCallListener;
    private CallsMonitor mCallsMonitor;
    private AcknowledgeCallReceiver mAcknowledgeCallReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;
    private OutgoingCallReceiver mOutgoingCallReceiver;

    //Off-hook state held back until the outgoing call broadcast has been delivered.
    private boolean mSendOutgoingOffHookCallState;
    /**
     * Holds the off-hook state when IncomingCallListener receives it before the outgoing call
     * broadcast; it is null again once sent.
     */
    private ReachCallState mOutgoingOffHookCallState;

    public CallsModel(Context context, ReachModel reachModel) {
        super(reachModel);
        mContext = context;
        mCalls = new ArrayList<>();
        mListeners = new ArrayList<>();

        mIncomingCallListener = new IncomingCallListener();
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyManager.listen(mIncomingCallListener, PhoneStateListener.LISTEN_CALL_STATE);

        mCallsMonitor = new CallsMonitor();
        mContext.getContentResolver().registerContentObserver(CallLog.CONTENT_URI, true, mCallsMonitor);

        mAcknowledgeCallReceiver = new AcknowledgeCallReceiver();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        mLocalBroadcastManager.registerReceiver(mAcknowledgeCallReceiver, new IntentFilter("se.melterel.reach.ACKNOWLEDGE_CALL"));

        mOutgoingCallReceiver = new OutgoingCallReceiver();
        mContext.registerReceiver(mOutgoingCallReceiver, new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));

        doRefresh();
    }

    @Override
    public ArrayList<ReachCallog> getLatestData() {
        // Returns the list reference itself, so callers see the latest snapshot, not a copy.
        synchronized (mLock) {
            return mCalls;
        }
    }

    @Override
    protected void refresh() {
        Timber.d( "refresh(): Starting");
        // The numbers are matched against the contacts, so their first load comes first.
        ((ContactsModel) getReachModel().getModelByClass(ContactsModel.class)).awaitFirstRefresh();

        ArrayList<ReachCallog> calls = new ArrayList<>();

        // The manufacturer string is compared exactly, so only the lowercase value "samsung" turns
        // on the logtype filter.
        String manufacturer = android.os.Build.MANUFACTURER;
        boolean samsung = "samsung".equals(manufacturer);

        // Without READ_CALL_LOG nothing is read and mCalls keeps its previous list, though the
        // base class still notifies listeners after this method returns.
        if(ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED){
            // DEFAULT_SORT_ORDER sorts by date, newest first, and the built list keeps that order.
            Cursor cursor =  mContext.getContentResolver().query(
                    CallLog.Calls.CONTENT_URI,
                    PROJECTION,
                    null,
                    null,
                    CallLog.Calls.DEFAULT_SORT_ORDER
            );

            if (cursor != null) {
                try {
                    while(cursor.moveToNext()) {
                        boolean add = true;

                        // getColumnIndex returns -1 when the provider has no logtype column, and
                        // then every row is kept, even on Samsung devices.
                        int logtypeColumnIndex = cursor.getColumnIndex("logtype");
                        //On Samsung devices only entries with logtype 100 are kept
                        if(samsung && logtypeColumnIndex >= 0){
                            int logType = cursor.getInt(logtypeColumnIndex);

                            if(logType != 100){
                                add = false;
                            }
                        }

                        if(add){
                            ReachCallog rc = new ReachCallog();
                            rc.setId(cursor.getString(ID));
                            rc.setTimestamp(cursor.getString(DATE));
                            rc.setType(cursor.getInt(TYPE));
                            rc.setName(cursor.getString(NAME));
                            // Only a stored value of exactly 1 counts as new.
                            rc.setIsnew(cursor.getInt(IS_NEW) == 1);
                            rc.setDuration(cursor.getLong(DURATION));

                            String number = cursor.getString(NUMBER);
                            // Special values are mapped to labels before any cleaning; for
                            // example, "-2" becomes "(Private)" and never reaches
                            // DataUtils.cleanNumber.
                            if ("-1".equals(number)) {
                                rc.setNumber(UNKNOWN_NUMBER);
                            } else if ("-2".equals(number)) {
                                rc.setNumber(PRIVATE_NUMBER);
                            } else if ("-3".equals(number)) {
                                rc.setNumber(PAY_PHONE_NUMBER);
                            } else {
                                rc.setNumber(DataUtils.cleanNumber(number));
                            }
                            calls.add(rc);
                        }

                    }
                } finally {
                    // Closing in finally releases the cursor even when reading a row throws.
                    cursor.close();
                }
            }

            // Contact ids are set on the local list before it is published, so readers never see
            // entries that have not been matched.
            ContactMatcher.updateCallLogWithContactId(((ContactsModel) getReachModel().getModelByClass(ContactsModel.class)).getLatestData(), calls);
            synchronized (mLock) {
                mCalls = calls;
            }

            Timber.d( "refresh(): Done");
        }
    }

    /**
     * Writes NEW = 0 to mark the call as seen when ack is true, and NEW = 1 otherwise, then
     * requests a refresh. The count of updated rows is not checked, so true means only that no
     * exception was thrown; for example, an unknown id still returns true with nothing changed.
     */
    public boolean setCallAcknowledged(String id, boolean ack) {
        boolean ok;
        try {
            ok = true;
            ContentValues values = new ContentValues();
            if (ack) {
                values.put(CallLog.Calls.NEW, 0);
            } else {
                values.put(CallLog.Calls.NEW, 1);
            }
            mContext.getContentResolver().update(Uri.parse("content://call_log/calls/" + id), values, null, null);
            // If a refresh is already running this request is dropped; the call log observer can
            // also request a refresh after the update.
            doRefresh();
        } catch (Exception e) {
            Timber.d( "setCallAcknowledged(): Failed to mark call as acknowledged");
            ok = false;
        }
        return ok;
    }

    @Override
    public void onDestroy() {
        // Undoes each registration made in the constructor; listening for LISTEN_NONE detaches the
        // telephony listener.
        mContext.getContentResolver().unregisterContentObserver(mCallsMonitor);
        mTelephonyManager.listen(mIncomingCallListener, PhoneStateListener.LISTEN_NONE);
        mLocalBroadcastManager.unregisterReceiver(mAcknowledgeCallReceiver);
        mContext.unregisterReceiver(mOutgoingCallReceiver);
        mListeners.clear();
    }

    public class CallsMonitor extends ReachContentObserver {
        public CallsMonitor () {
            // No Handler is given, so onChange is not posted through one.
            super(null);
        }
        @Override
        public void onChange(boolean selfChange) {
            notifyEntered();
            super.onChange(selfChange);
            Timber.d( "CALLS_CHANGED");
            // Changes that arrive while a refresh is running are dropped by doRefresh, not queued.
            doRefresh();
            notifyExiting();
            printTime(CallsMonitor.class);
        }
    }

    public class OutgoingCallReceiver extends ReachBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyEntered();

            try{
                /*
                 * Get the dialed phone number
                 */
                if(Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())){
                    String outgoingPhoneNumber = intent.getExtras().getString(Intent.EXTRA_PHONE_NUMBER);
                    ReachCallState callState = new ReachCallState();
                    callState.setNumber(outgoingPhoneNumber);
                    // This state is always sent before the off-hook state of the same outgoing
                    // call.
                    callState.setState("CALL_STATE_OUTGOING");
                    for(CallStateListener listener: mListeners){
                        listener.onCallState(callState);
                    }
                    // If the broadcast arrives first, the flag stays set and nothing is held, so
                    // the later off-hook callback is sent at once. If off-hook arrived first, it
                    // was held and is sent here, and both fields are reset.
                    mSendOutgoingOffHookCallState = true;
                    if(mOutgoingOffHookCallState != null){
                        for(CallStateListener listener: mListeners){
                            listener.onCallState(mOutgoingOffHookCallState);
                        }
                        mSendOutgoingOffHookCallState = false;
                        mOutgoingOffHookCallState = null;
                    }
                }
            } catch (Exception e) {
                Timber.d( "onCallStateChanged()" + e.getMessage());
                e.printStackTrace();
            }

            notifyExiting();
            printTime(OutgoingCallReceiver.class);
        }
    }

    public class IncomingCallListener extends PhoneStateListener {
        private final String TAG = IncomingCallListener.class.getSimpleName();

        /**
         * Starts at 0, the value of CALL_STATE_IDLE, so a first report of idle counts as no change
         * and is dropped.
         */
        private int mCallState;
        private String mIncomingNumber = "";

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            long start = SystemClock.uptimeMillis();

            // Only changes of state are reported; a repeated report of the same state is ignored.
            if (mCallState != state) {
                int oldState = mCallState;
                mCallState = state;

                try {
                    ReachCallState callState = new ReachCallState();
                    switch (state) {
                        case TelephonyManager.CALL_STATE_RINGING:
                            // The ringing number is kept and reused for later off-hook and idle
                            // reports; before any ringing it is the empty string.
                            mIncomingNumber = incomingNumber;
                            callState.setState("CALL_STATE_RINGING");
                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            callState.setState("CALL_STATE_OFFHOOK");
                            //Going off-hook from idle before the outgoing call broadcast: keep the state
                            //until the outgoing call receiver sends it
                            if (oldState == TelephonyManager.CALL_STATE_IDLE && !mSendOutgoingOffHookCallState) {
                                mOutgoingOffHookCallState = callState;
                                // Returning here skips setting the number and skips the listener
                                // loop; the outgoing receiver delivers this object later.
                                return;
                            }
                            // Reached when off-hook follows ringing, or when the broadcast came
                            // first; for example, a change from RINGING to OFFHOOK sends OFFHOOK
                            // with the ringing number.
                            mSendOutgoingOffHookCallState = false;
                            mOutgoingOffHookCallState = null;
                            break;
                        case TelephonyManager.CALL_STATE_IDLE:
                            callState.setState("CALL_STATE_IDLE");
                            break;
                    }
                    // The number is set for every reported state, so an IDLE report carries the
                    // last ringing number, even after an outgoing call.
                    callState.setNumber(mIncomingNumber);
                    for (CallStateListener listener : mListeners) {
                        listener.onCallState(callState);
                    }
                } catch (Exception e) {
                    Timber.d( "onCallStateChanged()" + e.getMessage());
                    e.printStackTrace();
                }
            }

            Timber.d(IncomingCallListener.class.getSimpleName() + ", onCallStateChanged(): " + (SystemClock.uptimeMillis() - start) + " ms");
        }
    }

    public class AcknowledgeCallReceiver extends ReachBroadcastReceiver {
        private final String TAG = AcknowledgeCallReceiver.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {
            notifyEntered();

            Bundle bundle = intent.getExtras();
            // Both extras are required; without them the intent is only logged as invalid.
            if (bundle != null && bundle.containsKey("id") && bundle.containsKey("ack")) {
                // AcknowledgeActionIntentImpl puts the id as a String.
                String id = bundle.getString("id");
                // true marks the call as seen (NEW = 0); false marks it as new again.
                boolean ack = bundle.getBoolean("ack");

                Timber.d( "Marking call " + id + " as " + (ack ? "old" : "new"));
                setCallAcknowledged(id, ack);

                notifyExiting();
                printTime(AcknowledgeCallReceiver.class);
            } else {
                Timber.w( "Invalid extras");
            }
        }
    }

    /**
     * Listeners stay registered until onDestroy clears the list.
     */
    public void registerCallStateListener(CallStateListener listener) {
        mListeners.add(listener);
    }

    /**
     * Receives RINGING, OFFHOOK, IDLE and OUTGOING states as ReachCallState objects.
     */
    public interface CallStateListener {
        void onCallState(ReachCallState callState);
    }
}
