/*
 * Keeps a snapshot of device status: battery percentage and power source, mobile operator and
 * signal level. It also tracks whether the device is online and roaming. The constructor registers
 * a battery receiver, a phone state listener and a connectivity broadcast receiver, and onDestroy
 * unregisters them. Battery and telephony callbacks drop repeated values, then call onPowerChange
 * or onMobileConnectionChanged. These build a new ReachStatus from the current one under mLock,
 * swap it in, and call fireModelChanged. Connectivity and data-connection events feed
 * ConnectivityTracker, and roaming flags feed RoamingTracker; these trackers report changes only
 * to the optional listeners set through the setters.
 */
package se.melterel.reach.data.model;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import se.melterel.reach.ReachStatus;
import se.melterel.reach.util.content.ReachBroadcastReceiver;

import timber.log.Timber;

public class StatusModel extends AbstractModel {

    private static final String TAG = StatusModel.class.getSimpleName();

    /**
     * Guards every read and swap of mCurrentStatus, so readers never see a snapshot while it is
     * half-built.
     */
    private Object mLock = new Object();
    /**
     * Replaced as a whole on every change and never edited in place, so a snapshot already handed
     * out by getLatestData is not modified afterward by this class.
     */
    private ReachStatus mCurrentStatus;
    private Context mContext;
    private BatteryMonitor mBatteryMonitor;
    private ConnectivityTracker mConnectivityTracker;
    private RoamingTracker mRoamingTracker;
    private TelephonyManager mTelephonyManager;
    private MobileStateListener mMobileStateListener;
    private ConnectivityReceiver mConnectivityReceiver;
    private ConnectivityListener mConnectivityListener;
    private RoamingListener mRoamingListener;

    /**
     * Order matters here. mContext and mCurrentStatus must be set before BatteryMonitor is built,
     * because its constructor runs onReceive, which reaches cloneStatus(mCurrentStatus). The
     * trackers must exist before the listener and receivers are registered, because their
     * callbacks call into them.
     */
    public StatusModel(Context context) {
        mContext = context;
        mCurrentStatus = new ReachStatus();
        mBatteryMonitor = new BatteryMonitor();
        // One receiver object is registered under three filters; the single unregisterReceiver in
        // onDestroy removes it for all of them.
        mContext.registerReceiver(mBatteryMonitor, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        mContext.registerReceiver(mBatteryMonitor, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
        mContext.registerReceiver(mBatteryMonitor, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
        mConnectivityTracker = new ConnectivityTracker();
        mRoamingTracker = new RoamingTracker();
        mTelephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mMobileStateListener = new MobileStateListener();
        mConnectivityReceiver = new ConnectivityReceiver();
        mTelephonyManager.listen(mMobileStateListener, PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
        mContext.registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Returns the shared snapshot reference. Callers get the object itself, not a copy, and the
     * lock gives them the latest swapped-in value.
     */
    @Override
    public Object getLatestData() {
        synchronized (mLock) {
            return mCurrentStatus;
        }
    }

    /**
     * Reads the tracker flag without mLock; the flag is written from the connectivity receiver.
     */
    public boolean isRoaming() {
        return mRoamingTracker.isRoaming();
    }


    /**
     * Clean up and free resources used by this model.
     */
    @Override
    public void onDestroy() {
        mContext.unregisterReceiver(mBatteryMonitor);
        mTelephonyManager.listen(mMobileStateListener, PhoneStateListener.LISTEN_NONE);
        mContext.unregisterReceiver(mConnectivityReceiver);
    }

    /**
     * fireModelChanged runs after the lock is released, so observers that call getLatestData from
     * their callback never block on or nest inside the lock.
     */
    private void onPowerChange(int batteryLevel, int powerSource) {
        synchronized (mLock) {
            ReachStatus reachStatus = cloneStatus(mCurrentStatus);
            reachStatus.setPowerLevel(batteryLevel);
            reachStatus.setPowerSource(getPowerSource(powerSource));
            mCurrentStatus = reachStatus;
            Timber.d(toString(mCurrentStatus));
        }
        fireModelChanged();
    }

    private void onMobileConnectionChanged(String operator, int signalStrength) {
        synchronized (mLock) {
            ReachStatus status = cloneStatus(mCurrentStatus);
            status.setMobileOperator(operator);
            status.setMobileSignalStrength(signalStrength);
            mCurrentStatus = status;
            Timber.d(toString(mCurrentStatus));
        }
        fireModelChanged();
    }

    /**
     * Maps EXTRA_PLUGGED values to labels, where 0 means running on battery. Any other plug type,
     * for example wireless, becomes "UNKNOWN".
     */
    private String getPowerSource(int powerSource) {
        String s;
        switch (powerSource) {
            case BatteryManager.BATTERY_PLUGGED_AC: s = "AC"; break;
            case BatteryManager.BATTERY_PLUGGED_USB: s = "USB"; break;
            case 0: s = "BATTERY"; break;
            default: s = "UNKNOWN"; break;
        }
        return s;
    }

    /**
     * Creates a ReachStatus model with the same data as the one provided
     *
     * @param oldStatus ReachStatus model to clone
     * @return A clone of the provided ReachStatus model
     */
    private ReachStatus cloneStatus(ReachStatus oldStatus) {
        // Only these five fields carry over. Any other ReachStatus field starts at its new-object
        // default in each snapshot, so a field added to ReachStatus must also be copied here.
        ReachStatus status = new ReachStatus();
        status.setId(oldStatus.getId());
        status.setMobileOperator(oldStatus.getMobileOperator());
        status.setMobileSignalStrength(oldStatus.getMobileSignalStrength());
        status.setPowerLevel(oldStatus.getPowerLevel());
        status.setPowerSource(oldStatus.getPowerSource());
        return status;
    }

    public void setConnectivityListener(ConnectivityListener cl) {
        mConnectivityListener = cl;
    }

    public void setRoamingListener(RoamingListener rl) {
        mRoamingListener = rl;
    }

    public String toString(ReachStatus status) {
        // Produces for example "[STATUS] Operator (3) AC (85)", used only for debug logging.
        return "[STATUS] "
                + status.getMobileOperator()
                + " ("
                + status.getMobileSignalStrength()
                + ") "
                + status.getPowerSource()
                + " ("
                + status.getPowerLevel()
                + ")";
    }

    /**
     * Turns battery broadcasts into a percentage and a plug type, dropping repeats and brief
     * unplugs.
     */
    public class BatteryMonitor extends ReachBroadcastReceiver {

        /**
         * Both start at 0, so the first intent with any non-zero level or plug value is processed.
         */
        private int mBatteryLevel = 0;
        private int mPowerSource = 0;
        /**
         * Uptime in ms of the last accepted plug-in. It starts at 0, so an unplug is accepted from
         * the start once uptime passes one second.
         */
        private long mChargingStartedTime;

        public BatteryMonitor() {
            // Passing a null receiver just returns the current sticky battery intent. This seeds
            // the initial status before the outer constructor registers this monitor.
            Intent intent = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            onReceive(mContext, intent);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without these extras read as 0 for both values, which the checks below treat
            // as "no level" and "unplugged".
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int power = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

            // Only process intent if battery level OR power source has changed
            if ((level == mBatteryLevel && power == mPowerSource) == false) {

                // Set mBatteryLevel to new level if it is not 0. Sometimes the
                // intent is broadcast with level set to 0. Ignore those cases.
                if (level > 0) {
                    mBatteryLevel = level;
                }

                // A plug-in is acted on immediately. An unplug is only accepted if more than
                // a second has passed since charging started.
                if (power != 0 || (SystemClock.uptimeMillis() - mChargingStartedTime > 1000)) {
                    // Trace: plugged at uptime 10000, so mChargingStartedTime becomes 10000. An
                    // unplug at 10500 is dropped (500 ms is not over 1000), but one at 11200 is
                    // accepted. Each new plug-in report restarts the window.
                    mPowerSource = power;
                    if (mPowerSource != 0) {
                        mChargingStartedTime = SystemClock.uptimeMillis();
                    }
                }

                // Calculate battery percentage using mBatteryLevel as numerator.
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Uses the stored level, so an ignored zero keeps the previous percentage.
                // Example: level 45 with scale 50 gives 0.9, which rounds to 90.
                double exact = (double) mBatteryLevel / scale;
                int percentage = (int) Math.round(exact * 100.0);

                // Finally update status model
                Timber.d("Battery status changed");
                // Reached whenever the raw inputs differ from stored ones. The values passed can
                // still equal the previous ones if the change itself was ignored above.
                onPowerChange(percentage, mPowerSource);
            }
        }
    }

    /**
     * Drops repeated telephony callbacks and forwards the current operator and signal level as a
     * pair, so each update carries both values.
     */
    private class MobileStateListener extends PhoneStateListener {

        /**
         * Minimum ms between accepted signal level changes.
         */
        private static final long MIN_SIGNAL_STRENGTH_INTERVAL = 30000L;

        private int mDataConnectivity = -1;
        private String mOperator;
        private int mSignalStrength = 0;
        /**
         * Starting at -1 means that for the first 30 s of uptime no signal change passes the
         * interval check. At uptime 20000 the gap is 20001, which is not over 30000.
         */
        private long mLastSignalStrengthUpdateTime = -1;

        /**
         * Always sends both stored values, so a change in one field rewrites the other with its
         * last accepted value.
         */
        private void onUpdate() {
            onMobileConnectionChanged(mOperator, mSignalStrength);
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            String operator = serviceState.getOperatorAlphaLong();
            if (operator == null) {
                // Null becomes "" so equals below can be called. Because mOperator starts null,
                // the first service state always counts as a change.
                operator = "";
            }
            if (!operator.equals(mOperator)) {
                Timber.d("service state changed, another operator");
                mOperator = operator;
                onUpdate();
            }
        }

        @Override
        public void onDataConnectionStateChanged(int state) {
            if (state != mDataConnectivity){
                Timber.d("Data connection state changed");
                mDataConnectivity = state;
                // Only DATA_CONNECTED counts as mobile data; every other state counts as
                // unavailable. onUpdate then fires even though operator and strength are
                // unchanged.
                mConnectivityTracker.notifyMobileDataAvailable(state == TelephonyManager.DATA_CONNECTED);
                onUpdate();
            }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            // A change arriving inside the 30 s window is dropped, not deferred. It is picked up
            // only if a later callback outside the window still reports a different level.
            long timeSinceLastSignalStrengthUpdate = SystemClock.uptimeMillis() - mLastSignalStrengthUpdateTime;

            SignalStrengthWrapper signalStrengthWrapper = new SignalStrengthWrapper(mContext, signalStrength);
            int newStrength = signalStrengthWrapper.getLevel();
            if ((mSignalStrength - newStrength) != 0) {
                if (timeSinceLastSignalStrengthUpdate > MIN_SIGNAL_STRENGTH_INTERVAL) {
                    Timber.d("Signal strength changed");
                    mSignalStrength = newStrength;
                    mLastSignalStrengthUpdateTime = SystemClock.uptimeMillis();
                    onUpdate();
                }
            }
        }
    }

    /**
     * Computes a 0 to 5 signal level from three sources, taking the first one that gives a
     * non-zero result.
     */
    private class SignalStrengthWrapper {
        private final Context mContext;
        private final SignalStrength mSignalStrength;

        public SignalStrengthWrapper(Context context, SignalStrength signalStrength) {
            mContext = context;
            mSignalStrength = signalStrength;
        }

        /**
         * Zero stands for both "no signal" and "no answer", so a true zero from one source lets
         * the next source try.
         */
        public int getLevel() {
            int level = 0;

            if (mSignalStrength != null) {
                level = getHiddenLevel();

                if (level == 0) {
                    level = getCellSignalLevel();
                }

                if (level == 0) {
                    level = getGsmLevel();
                }
            }

            return level;
        }

        /**
         * Calls SignalStrength.getLevel through reflection; any failure is logged and leaves 0.
         * The shift maps 0 to 4 onto 0, 1, 3, 4, 5, placing it on the same scale as getGsmLevel.
         * For example, 2 becomes 3.
         */
        private int getHiddenLevel() {
            int hiddenLevel = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                try {
                    Method getLevelMethod = SignalStrength.class.getMethod("getLevel");
                    hiddenLevel = (Integer) getLevelMethod.invoke(mSignalStrength);
                } catch (NoSuchMethodException e) {
                    Timber.w("Failed to invoke hidden method using reflection: " + e.getCause());
                } catch (IllegalArgumentException e) {
                    Timber.w("Failed to invoke hidden method using reflection: " + e.getCause());
                } catch (IllegalAccessException e) {
                    Timber.w("Failed to invoke hidden method using reflection: " + e.getCause());
                } catch (InvocationTargetException e) {
                    Timber.w("Failed to invoke hidden method using reflection: " + e.getCause());
                }
                // Levels above 1 are shifted up by one
                if (hiddenLevel > 1) {
                    hiddenLevel++;
                }
            }
            return hiddenLevel;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        private int getCellSignalLevel() {
            int level = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
                // A null manager or a null list leaves the level at 0, so getLevel falls through
                // to getGsmLevel.
                List<CellInfo> cellinfos = tm == null ? null : tm.getAllCellInfo();

                if (cellinfos != null) {
                    for (CellInfo cellinfo : cellinfos) {
                        CellSignalStrength css = null;
                        if (cellinfo != null && cellinfo.isRegistered()) {
                            if (cellinfo instanceof CellInfoLte) {
                                css = ((CellInfoLte)cellinfo).getCellSignalStrength();
                            } else if (cellinfo instanceof CellInfoCdma) {
                                css = ((CellInfoCdma)cellinfo).getCellSignalStrength();
                            } else if (cellinfo instanceof CellInfoGsm) {
                                css = ((CellInfoGsm)cellinfo).getCellSignalStrength();
                            } else if (cellinfo instanceof CellInfoWcdma) {
                                css = ((CellInfoWcdma)cellinfo).getCellSignalStrength();
                            }

                            if (css != null) {
                                if (css.getLevel() > level) {
                                    level = css.getLevel();
                                }
                            }
                        }
                    }
                }
            }
            // Levels above 1 are shifted up by one
            if (level > 1) {
                level++;
            }
            return level;
        }

        private int getGsmLevel() {
            // Reads GSM ASU, where 99 is unknown. Mapping: 0 to 2 gives 0, 3 to 5 gives 1, 6 to 8
            // gives 2, 9 to 12 gives 3, 13 to 16 gives 4, 17 and up gives 5. For example, ASU 10
            // gives 3. This is the only source that can yield 2.
            int asu = mSignalStrength.getGsmSignalStrength();

            // 99 means the signal strength is unknown
            int level = 0;
            if (asu != 99 && asu > 2) {
                if (asu <= 5) level = 1;
                else if (asu <= 8) level = 2;
                else if (asu <= 12) level = 3;
                else if (asu <= 16) level = 4;
                else level = 5;
            }
            return level;
        }
    }

    /**
     * Edge-triggered: the listener hears only real transitions, and the flag is stored either way.
     * It starts false, so a first "not roaming" report stays silent.
     */
    private class RoamingTracker {
        private boolean mIsRoaming;

        public void notifyRoamingOn() {
            if (!mIsRoaming) {
                if (mRoamingListener != null) {
                    mRoamingListener.onRoamingStateChanged(true);
                }
            }
            mIsRoaming = true;
        }

        public void notifyRoamingOff() {
            if (mIsRoaming) {
                if (mRoamingListener != null) {
                    mRoamingListener.onRoamingStateChanged(false);
                }
            }
            mIsRoaming = false;
        }

        public boolean isRoaming() {
            return mIsRoaming;
        }
    }

    /**
     * Online means wifi, or mobile with mobile data up. The transport comes from connectivity
     * broadcasts and the data flag from telephony, so either event can flip the result.
     */
    private class ConnectivityTracker {
        private boolean mOnline;
        private boolean mWifi;
        private boolean mMobile;
        private boolean mMobileData;
        /**
         * Uptime in ms of the last online/offline change. It starts at 0, so the first transition
         * reports the time since boot as its age.
         */
        private long mStatusSince;

        public void notifyOnWifi() {
            mWifi = true;
            mMobile = false;
            updateStatus();
        }

        public void notifyOnMobile() {
            mMobile = true;
            mWifi = false;
            updateStatus();
        }

        public void notifyNoConnection() {
            mMobile = false;
            mWifi = false;
            updateStatus();
        }

        public void notifyMobileDataAvailable(boolean dataAvailable) {
            mMobileData = dataAvailable;
            updateStatus();
        }

        private void updateStatus() {
            // Age of the state being left. Example: online since 5000 and offline at 65000 gives
            // onWentOffline(60000).
            long statusAge = SystemClock.uptimeMillis() - mStatusSince;
            boolean previousOnline = mOnline;
            mOnline = (mWifi || (mMobile && mMobileData));
            if (mOnline != previousOnline) {
                mStatusSince = SystemClock.uptimeMillis();
                if (mOnline && (mConnectivityListener != null)) {
                    mConnectivityListener.onWentOnline(statusAge);
                }
                else if (!mOnline && (mConnectivityListener != null)) {
                    mConnectivityListener.onWentOffline(statusAge);
                }
            }
        }
    }

    private class ConnectivityReceiver extends ReachBroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null) {
                final int type = networkInfo.getType();
                final NetworkInfo.State state = networkInfo.getState();
                // States other than CONNECTED and DISCONNECTED leave the tracker unchanged, and
                // connected types not listed are ignored. A DISCONNECTED clears both wifi and
                // mobile only when it is of the kind the tracker is on: a mobile network that goes
                // after wifi has come up leaves wifi on.
                if (state == NetworkInfo.State.CONNECTED) {
                    switch (type) {
                        case ConnectivityManager.TYPE_MOBILE:
                        case ConnectivityManager.TYPE_MOBILE_DUN:
                        case ConnectivityManager.TYPE_MOBILE_HIPRI:
                        case ConnectivityManager.TYPE_MOBILE_MMS:
                        case ConnectivityManager.TYPE_MOBILE_SUPL:
                            mConnectivityTracker.notifyOnMobile();
                            break;
                        case ConnectivityManager.TYPE_WIFI:
                            mConnectivityTracker.notifyOnWifi();
                            break;
                    }
                } else if (state == NetworkInfo.State.DISCONNECTED
                        && (type == ConnectivityManager.TYPE_WIFI) == mConnectivityTracker.mWifi) {
                    mConnectivityTracker.notifyNoConnection();
                }

                // Checked on every event that carries network info, including disconnects, so the
                // last broadcast network decides the roaming flag.
                if (networkInfo.isRoaming()) {
                    mRoamingTracker.notifyRoamingOn();
                } else {
                    mRoamingTracker.notifyRoamingOff();
                }

            } else {
                Timber.w("onReceive(): No network info available");
            }
        }

    }

    /**
     * statusAge is the ms spent in the previous state, measured by ConnectivityTracker. It is
     * called on the thread that delivered the broadcast or telephony callback.
     */
    public interface ConnectivityListener {
        void onWentOnline(long statusAge);
        void onWentOffline(long statusAge);
    }

    /**
     * Called only when the roaming flag actually flips.
     */
    public interface RoamingListener {
        void onRoamingStateChanged(boolean isRoaming);
    }

}
