package se.melterel.reach.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.melterel.reach.ReachTestSupport.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import se.melterel.reach.ReachTestSupport;
import se.melterel.reach.controller.fragment.PermissionsRequiredDialogFragment;
import se.melterel.reach.controller.fragment.SystemSettingsDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class AquireStartupPermissionsActivityTest {

    @Before
    public void setUp() {
        setCanWriteSettings(false);
    }

    @Test
    public void permissionsAndWriteSettingsGrantedOpenTheLoginScreen() {
        setCanWriteSettings(true);
        ActivityController<AquireStartupPermissionsActivity> controller = Robolectric.buildActivity(AquireStartupPermissionsActivity.class).setup();
        answerPermissions(controller, true);
        assertOpened(controller.get(), ReachLoginActivity.class);
    }

    @Test
    public void systemSettingsDialogLeadsToTheWriteSettingsScreen() {
        ActivityController<AquireStartupPermissionsActivity> controller = Robolectric.buildActivity(AquireStartupPermissionsActivity.class).setup();
        AquireStartupPermissionsActivity activity = controller.get();
        answerPermissions(controller, true);
        DialogFragment dialog = dialog(activity);
        assertTrue(dialog instanceof SystemSettingsDialogFragment);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());
        // Back from the settings screen with the grant: the login screen opens.
        setCanWriteSettings(true);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertOpened(activity, ReachLoginActivity.class);

        // Back without the grant: the activity only closes.
        setCanWriteSettings(false);
        controller = Robolectric.buildActivity(AquireStartupPermissionsActivity.class).setup();
        answerPermissions(controller, true);
        ((AlertDialog) dialog(controller.get()).getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settings = shadowOf(controller.get()).getNextStartedActivityForResult();
        shadowOf(controller.get()).receiveResult(settings.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        assertNoneOpened(controller.get(), ReachLoginActivity.class);
    }

    @Test
    public void deniedPermissionsShowTheDialogAndClosingItFinishes() {
        ActivityController<AquireStartupPermissionsActivity> controller = Robolectric.buildActivity(AquireStartupPermissionsActivity.class).setup();
        AquireStartupPermissionsActivity activity = controller.get();
        answerPermissions(controller, false);
        DialogFragment dialog = dialog(activity);
        assertTrue(dialog instanceof PermissionsRequiredDialogFragment);
        assertFalse(activity.isFinishing());

        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNoneOpened(activity, ReachLoginActivity.class);
    }

    /**
     * The user answers the permission request the activity made: the system's dialog pauses the
     * activity, the result is delivered and the activity resumes.
     */
    static void answerPermissions(ActivityController<? extends AbstractPermissionActivity> controller, boolean grant) {
        AbstractPermissionActivity activity = controller.get();
        // The system's permission screen, which Robolectric records as started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started.getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(ReachTestSupport.LOGIN_PERMISSIONS.length, request.requestedPermissions.length);
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            ReachTestSupport.grantLoginPermissions();
        } else {
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        controller.pause();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static DialogFragment dialog(AbstractPermissionActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    static void assertOpened(Activity activity, Class<? extends Activity> screen) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    static void assertNoneOpened(Activity activity, Class<? extends Activity> screen) {
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertFalse(next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName()));
        }
    }

    /** The user's "modify system settings" grant for the app, kept by the app-op. */
    private static void setCanWriteSettings(boolean allowed) {
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        appOps.setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app().getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }
}
