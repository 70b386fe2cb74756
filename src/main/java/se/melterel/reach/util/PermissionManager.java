/*
 * Checks and requests the runtime permissions the login flow needs, and whether the app may write
 * system settings. Below Android M (API 23) permissions are granted at install time, so every
 * check there returns true and the request call does nothing.
 */
package se.melterel.reach.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

public class PermissionManager {
    /**
     * The same list is both checked and requested; adding an entry makes checkLoginPermissions
     * demand it and aquireLoginPermissions ask for it, and Android only grants it if the manifest
     * declares it too.
     */
    private static String[] LOGIN_PERMISSIONS = {
            "android.permission.READ_PHONE_STATE",
            "android.permission.READ_SMS",
            "android.permission.SEND_SMS",
            "android.permission.READ_CALL_LOG",
            "android.permission.READ_CONTACTS",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.GET_ACCOUNTS",
            "android.permission.READ_EXTERNAL_STORAGE",
    };

    public static boolean checkLoginPermissions(Context context) {
        return checkPermissions(context, LOGIN_PERMISSIONS);
    }

    public static void aquireLoginPermissions(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(LOGIN_PERMISSIONS, requestCode);
        }
    }

    public static boolean canWriteSystemSettings(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(context);
        } else {
            // always allowed internally on Android 5.1 and prior (if granted in manifest)
            return true;
        }
    }

    /**
     * Returns false at the first denied entry; an empty array returns true.
     */
    public static boolean isResultGranted(int[] results) {
        for (int result: results) {
            if (result == PackageManager.PERMISSION_DENIED) return false;
        }
        return true;
    }

    /**
     * Stops at the first permission not granted.
     */
    private static boolean checkPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (!checkPermission(context, permission)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean checkPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }
}
