package se.melterel.reach.interactor.call.hangup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

import timber.log.Timber;

/**
 * Ends the current call through reflection: TelecomManager's endCall from API 28, and below that
 * the hidden ITelephony endCall. The application context is looked up by reflection too, as no
 * context is passed in.
 */
public class HangupActionReflection implements HangupAction {

    private static final String TAG = HangupActionReflection.class.getSimpleName();

    @SuppressLint("MissingPermission")
    @Override public void hangup() {
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                Method endCall = TelecomManager.class.getMethod("endCall");
                Timber.d("hangup(): ended call = " + endCall.invoke(telecomManager));
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                Method getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
                getITelephony.setAccessible(true);
                Object telephony = getITelephony.invoke(telephonyManager);
                Timber.d("hangup(): ended call = " + telephony.getClass().getMethod("endCall").invoke(telephony));
            }
        } catch (Exception e) {
            Timber.e(e, "hangup(): unable to end call");
        }
    }
}
