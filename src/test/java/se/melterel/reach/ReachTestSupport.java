package se.melterel.reach;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Callable;

import se.melterel.reach.backend.ReplacementBackend;
import se.melterel.reach.service.ReachService;

/**
 * What the tests share: the replacement backend on the port that res/raw/custom.properties names,
 * the permissions a phone's user grants, a signed-in user, and waiting on the app's threads.
 */
public final class ReachTestSupport {
    public static final int PORT = port();
    public static final String[] LOGIN_PERMISSIONS = {
            "android.permission.READ_PHONE_STATE", "android.permission.READ_SMS",
            "android.permission.SEND_SMS", "android.permission.READ_CALL_LOG",
            "android.permission.READ_CONTACTS", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.GET_ACCOUNTS", "android.permission.READ_EXTERNAL_STORAGE"};

    private ReachTestSupport() {
    }

    /** The port of cometh.server in res/raw/custom.properties, where the app looks for its server. */
    private static int port() {
        Properties properties = new Properties();
        try (InputStream in = ReachTestSupport.class.getClassLoader().getResourceAsStream("res/raw/custom.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String server = properties.getProperty("cometh.server");
        return Integer.parseInt(server.substring(server.lastIndexOf(':') + 1));
    }

    /** Starts the backend with a short poll hold; files/ of a new temporary folder is served. */
    public static ReplacementBackend startBackend() throws IOException {
        File files = Files.createTempDirectory("reach-files").toFile();
        return ReplacementBackend.start(PORT, 2000, null, files);
    }

    public static ReachApplication app() {
        return (ReachApplication) RuntimeEnvironment.getApplication();
    }

    /** The phone as its user left it: login permissions granted, and the battery's sticky state. */
    public static void grantLoginPermissions() {
        shadowOf(app()).grantPermissions(LOGIN_PERMISSIONS);
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
    }

    /** Signs the account in on the backend and registers this device, as the login screen does. */
    public static User signIn(ReplacementBackend backend, String account) throws IOException {
        String[] login = backend.login(account);
        User user = app().getAppComponent().user();
        user.setUserId(login[0]);
        user.setAccessToken(login[1]);
        user.setDeviceId("device-" + account);
        user.setCloudId(FirebaseInstanceId.getInstance().getToken());
        app().getAppComponent().userPersister().saveUser(user);
        app().getAppComponent().restClient().putDevice(Build.MODEL).execute();
        return user;
    }

    /** Creates and starts ReachService as Android would for ComethUtils.startService. */
    public static ServiceController<ReachService> startService() {
        return Robolectric.buildService(ReachService.class).create().startCommand(0, 1);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
