/*
 * Checks the main screen under Robolectric against a replacement backend. One test opens the
 * sign-out dialog, cancels it, and confirms that the device stays preferred, the user stays logged
 * in and the service keeps running. It then confirms the dialog and checks that each of these is
 * undone and the login screen opens. The other test shows that the service starts only once the
 * startup permissions are granted. Both tests rely on the helpers at the end to drive the dialog,
 * check service intents and reload the stored user.
 */
package se.melterel.reach.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.melterel.reach.ReachTestSupport.app;
import static se.melterel.reach.ReachTestSupport.await;
import static se.melterel.reach.controller.AquireStartupPermissionsActivityTest.answerPermissions;
import static se.melterel.reach.controller.AquireStartupPermissionsActivityTest.assertOpened;
import static se.melterel.reach.controller.AquireStartupPermissionsActivityTest.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import se.melterel.reach.R;
import se.melterel.reach.ReachTestSupport;
import se.melterel.reach.User;
import se.melterel.reach.backend.ReplacementBackend;
import se.melterel.reach.module.AppModule;
import se.melterel.reach.module.DaggerAppComponent;
import se.melterel.reach.service.ReachService;

@RunWith(RobolectricTestRunner.class)
public class ReachActivityTest {

    @Test
    public void signOutCancelledChangesNothingAndConfirmedSignsOut() throws Exception {
        ReplacementBackend backend = ReachTestSupport.startBackend();
        try {
            ReachTestSupport.grantLoginPermissions();
            User user = ReachTestSupport.signIn(backend, "bob@example.com");
            // Marks the device preferred on the backend first, so that a confirmed sign-out can be
            // seen clearing the flag.
            app().getAppComponent().restClient().setPreferredDevice().execute();
            final ReachActivity activity = Robolectric.buildActivity(ReachActivity.class).setup().get();
            // The user is signed in and permissions are granted, so setting up the activity starts
            // the service at once.
            assertService(shadowOf(app()).getNextStartedService());

            clickSignOut(activity, DialogInterface.BUTTON_NEGATIVE);
            // The cancel path starts nothing to wait for, so a fixed pause and an idle give any
            // stray background work time to show before the asserts check that nothing changed.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(backend.device(user.getDeviceId()).contains("\"preferred\":true"));
            assertTrue(savedUser().isLoggedIn());
            assertNull(shadowOf(app()).getNextStoppedService());
            assertFalse(activity.isFinishing());
            assertNull(shadowOf(activity).getNextStartedActivity());

            clickSignOut(activity, DialogInterface.BUTTON_POSITIVE);
            // Sign-out finishes off the main thread, so the test polls for the activity finishing
            // instead of asserting at once.
            await("the login screen", () -> activity.isFinishing());
            assertOpened(activity, ReachLoginActivity.class);
            assertTrue(backend.device(user.getDeviceId()).contains("\"preferred\":false"));
            assertService(shadowOf(app()).getNextStoppedService());
            assertFalse(savedUser().isLoggedIn());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void withoutPermissionsTheServiceStartsOnceTheyAreGranted() {
        User user = app().getAppComponent().user();
        user.setUserId("user-1");
        user.setAccessToken("token-1");
        ActivityController<ReachActivity> controller = Robolectric.buildActivity(ReachActivity.class).setup();
        // Without the permissions answered, setup must not start the service.
        assertNull(shadowOf(app()).getNextStartedService());
        answerPermissions(controller, true);
        assertService(shadowOf(app()).getNextStartedService());
    }

    private static void clickSignOut(ReachActivity activity, int button) {
        activity.findViewById(R.id.sign_out_button).performClick();
        // Idling lets the click's dialog show before its button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) dialog(activity).getDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertService(Intent intent) {
        assertEquals(ReachService.class.getName(), intent.getComponent().getClassName());
    }

    /** The user as a new start of the app loads it. */
    private static User savedUser() {
        // Builds a fresh component, so the user is read from storage rather than taken from the
        // running app's in-memory instance.
        return DaggerAppComponent.builder().appModule(new AppModule(app())).build().user();
    }
}
