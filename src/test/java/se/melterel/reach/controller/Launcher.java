package se.melterel.reach.controller;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import se.melterel.reach.Phone;
import se.melterel.reach.R;
import se.melterel.reach.ReachApplication;
import se.melterel.reach.ReachTestSupport;

/**
 * Not a test: runs the app as a phone would, against the backend that res/raw/custom.properties names,
 * for -Dreach.seconds (default 120), with the app's log on standard output, and what the phone did
 * where the log doesn't show it. The phone has the parts in Phone; its clock runs. Left out of the
 * default test run; started with  mvn -B -q test -Dtest=Launcher -Dreach.seconds=120
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Phone.EverySms.class, Phone.PhoneTelecom.class, Phone.PhoneDownloads.class})
public class Launcher {
    private final List<ActivityController<? extends Activity>> mActivities = new ArrayList<>();
    private final Map<String, ServiceController<?>> mServices = new HashMap<>();
    private final List<ShadowMediaPlayer> mPlayers = new CopyOnWriteArrayList<>();
    private int mStartId;
    private int mSmsShown;
    private boolean mVibrating;
    private DataSource mRingtone;

    @Test
    public void run() throws Exception {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
        ShadowLog.stream = System.out;
        ReachApplication app = ReachTestSupport.app();
        Phone.PhoneDownloads.sFetch = true;
        mRingtone = Phone.ringtone();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(shadow));
        // What the phone's user grants: the manifest's permissions, system settings, a Google account.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ReachTestSupport.grantLoginPermissions();
        Account account = new Account("reach.user@gmail.com", "com.google");
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account, ReachLoginActivity.AUTH_TOKEN_TYPE, "google-token-1");

        app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        top(WizardActivity.class).findViewById(R.id.button).performClick();
        top(ReachLoginActivity.class).findViewById(R.id.sign_in_button).performClick();
        run(1);
        DialogFragment accounts = (DialogFragment) top(ReachLoginActivity.class)
                .getSupportFragmentManager().findFragmentByTag("accounts");
        ListView list = ((AlertDialog) accounts.getDialog()).getListView();
        list.performItemClick(list.getChildAt(0), 0, 0);
        top(ReachActivity.class);
        String device = app.getAppComponent().user().getDeviceId();
        String url = "http://127.0.0.1:" + ReachTestSupport.PORT + "/reach/admin/devices/" + device;
        System.out.println("Reach device id: " + device + "\n  curl -X POST '" + url
                + "/commands?action=se.melterel.reach.PING'\n  curl " + url + "/messages");

        run(Integer.parseInt(System.getProperty("reach.seconds", "120")));
        for (ServiceController<?> service : mServices.values()) {
            service.destroy();
        }
    }

    /** Runs the app until the top activity is of the given class; fails after thirty seconds. */
    private <T extends Activity> T top(Class<T> type) throws Exception {
        for (int i = 0; i < 600; i++) {
            run(0);
            Activity top = mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1).get();
            if (type.isInstance(top)) {
                return type.cast(top);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " on the screen");
    }

    /**
     * Keeps the main looper and the clock going for the given seconds, creating what the app starts,
     * as Android would, and printing what the phone did.
     */
    private void run(int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            showWhatThePhoneDid();
            Intent intent;
            while ((intent = shadowOf(ReachTestSupport.app()).getNextStartedActivity()) != null) {
                if (intent.getComponent() == null) {
                    System.out.println("Launcher: nothing here opens " + intent.getAction() + " " + intent.getDataString()
                            + " (" + intent.getType() + ")");
                    continue;
                }
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("Launcher: screen " + type.getSimpleName());
                mActivities.add(Robolectric.buildActivity(type, intent).setup());
            }
            while ((intent = shadowOf(ReachTestSupport.app()).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                if (!mServices.containsKey(name)) {
                    System.out.println("Launcher: service " + name);
                    mServices.put(name, Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), intent).create());
                }
                mServices.get(name).withIntent(intent).startCommand(0, ++mStartId);
            }
            for (int i = mActivities.size() - 1; i >= 0; i--) {
                if (mActivities.get(i).get().isFinishing()) {
                    mActivities.remove(i).pause().stop().destroy();
                }
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    /** Prints the texts handed to the SMS service, a vibration's start and a sound's start. */
    private void showWhatThePhoneDid() {
        while (mSmsShown < Phone.EverySms.sSent.size()) {
            ShadowSmsManager.TextMultipartParams sms = Phone.EverySms.sSent.get(mSmsShown++);
            System.out.println("Launcher: SMS to " + sms.getDestinationAddress() + ": " + String.join("", sms.getParts()));
        }
        Vibrator vibrator = (Vibrator) ReachTestSupport.app().getSystemService(Context.VIBRATOR_SERVICE);
        if (shadowOf(vibrator).isVibrating() && !mVibrating) {
            System.out.println("Launcher: vibrating for " + shadowOf(vibrator).getMilliseconds() + " ms");
        }
        mVibrating = shadowOf(vibrator).isVibrating();
        for (ShadowMediaPlayer player : mPlayers) {
            if (player.getState() == ShadowMediaPlayer.State.STARTED) {
                System.out.println("Launcher: playing " + (player.getDataSource().equals(mRingtone) ? "the ringtone" : "a sound"));
                mPlayers.remove(player);
            }
        }
    }
}
