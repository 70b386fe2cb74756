/*
 * Drives the login screen against a replacement backend that each test starts and stops. The
 * success test follows the real path: the wizard's button, the permission answer, picking a Google
 * account, then the main screen. It then checks what was stored and registered. The failure test
 * walks through no network, denied permissions, no account, a too-old app and an unreachable
 * server in turn. Each step changes one condition and expects a matching dialog. The helpers add a
 * phone account with its token, press sign-in, pick the first account and wait for a dialog by its
 * id.
 */
package se.melterel.reach.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.melterel.reach.ReachTestSupport.app;
import static se.melterel.reach.ReachTestSupport.await;
import static se.melterel.reach.controller.AquireStartupPermissionsActivityTest.answerPermissions;
import static se.melterel.reach.controller.AquireStartupPermissionsActivityTest.dialog;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import se.melterel.reach.R;
import se.melterel.reach.ReachTestSupport;
import se.melterel.reach.User;
import se.melterel.reach.backend.ReplacementBackend;
import se.melterel.reach.controller.fragment.AccountSelectionDialog;
import se.melterel.reach.controller.fragment.GenericDialog;
import se.melterel.reach.controller.fragment.PermissionsRequiredDialogFragment;
import se.melterel.reach.module.AppModule;
import se.melterel.reach.module.DaggerAppComponent;
import se.melterel.reach.service.ReachService;

@RunWith(RobolectricTestRunner.class)
public class ReachLoginActivityTest {
    private static final String ACCOUNT = "ann@example.com";
    /**
     * Started fresh in setUp and stopped in tearDown, so no test sees another's devices or
     * settings.
     */
    private ReplacementBackend mBackend;

    @Before
    public void setUp() throws Exception {
        mBackend = ReachTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        mBackend.stop();
    }

    @Test
    public void signInRegistersTheDeviceSavesTheUserAndOpensTheMainScreen() throws Exception {
        addGoogleAccount(ACCOUNT);
        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class).setup().get();
        wizard.findViewById(R.id.button).performClick();
        ActivityController<ReachLoginActivity> controller =
                Robolectric.buildActivity(ReachLoginActivity.class, shadowOf(wizard).getNextStartedActivity()).setup();
        final ReachLoginActivity login = controller.get();
        login.findViewById(R.id.sign_in_button).performClick();
        // The permission request comes before the account dialog, so it is answered first.
        answerPermissions(controller, true);
        chooseAccount(login);
        await("the main screen", () -> login.isFinishing());

        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(ReachActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(ReachService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // What a new start of the app loads: the user the server issued, logged in.
        User saved = DaggerAppComponent.builder().appModule(new AppModule(app())).build().user();
        assertTrue(saved.isLoggedIn());
        // The first value the backend returns for the account must match the stored user id.
        assertEquals(mBackend.login(ACCOUNT)[0], saved.getUserId());
        String device = mBackend.device(saved.getDeviceId());
        assertNotNull(device);
        // Passing the device JSON as the message shows it when the check fails.
        assertTrue(device, device.contains("\"preferred\":true") && device.contains(saved.getCloudId()));

        // Opens the main screen from the intent the login sent, then checks that it reports itself
        // connected.
        ReachActivity reach = Robolectric.buildActivity(ReachActivity.class, main).setup().get();
        assertEquals(reach.getString(R.string.reach_connected), ((TextView) reach.findViewById(R.id.status_text)).getText().toString());
    }

    @Test
    public void eachFailureShowsItsDialog() throws Exception {
        // No network.
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored, because the later steps need it.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertGenericDialog(signIn().get(), GenericDialog.NO_INTERNET_ID);
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // The permissions denied.
        ActivityController<ReachLoginActivity> controller = signIn();
        answerPermissions(controller, false);
        // A refusal shows its own dialog type, not a GenericDialog.
        assertTrue(dialog(controller.get()) instanceof PermissionsRequiredDialogFragment);

        // No Google account on the phone.
        ReachTestSupport.grantLoginPermissions();
        assertGenericDialog(signIn().get(), GenericDialog.NO_GOOGLE_ACCOUNT_ID);

        // The server wants a newer app (426), then the server cannot be reached.
        addGoogleAccount(ACCOUNT);
        // A minimum version above the app's makes the backend answer 426.
        mBackend.setMinVersion("9.9.9");
        ReachLoginActivity login = signIn().get();
        chooseAccount(login);
        assertGenericDialog(login, GenericDialog.UPGRADE_REQUIRED_ID);
        // With the backend stopped the connection fails, which the screen reports as SERVER_BUSY.
        mBackend.stop();
        login = signIn().get();
        chooseAccount(login);
        assertGenericDialog(login, GenericDialog.SERVER_BUSY_ID);
        // A failed sign-in leaves the login screen open and no one logged in.
        assertFalse(login.isFinishing());
        assertFalse(app().getAppComponent().user().isLoggedIn());
    }

    /** The phone's Google account, and the token Google sign-in would give for it. */
    private static void addGoogleAccount(String name) {
        Account account = new Account(name, "com.google");
        AccountManager accounts = AccountManager.get(app());
        shadowOf(accounts).addAccount(account);
        // Stores a token under the type the activity asks for, so its token request finds one for
        // this account.
        accounts.setAuthToken(account, ReachLoginActivity.AUTH_TOKEN_TYPE, "google-token-" + name);
    }

    private static ActivityController<ReachLoginActivity> signIn() {
        ActivityController<ReachLoginActivity> controller = Robolectric.buildActivity(ReachLoginActivity.class).setup();
        controller.get().findViewById(R.id.sign_in_button).performClick();
        // Idling runs whatever the click posted, such as a dialog or a permission request.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Picks the first account in the account dialog. */
    private static void chooseAccount(ReachLoginActivity login) {
        AccountSelectionDialog accounts = (AccountSelectionDialog) login.getSupportFragmentManager().findFragmentByTag("accounts");
        ((AlertDialog) accounts.getDialog()).getListView().performItemClick(null, 0, 0);
    }

    private static void assertGenericDialog(final ReachLoginActivity login, int id) throws Exception {
        // Dialogs appear only after background work, so the helper waits until one is showing
        // before it checks the type and id.
        await("dialog " + id, () -> dialog(login) != null);
        DialogFragment dialog = dialog(login);
        assertTrue(dialog instanceof GenericDialog);
        assertEquals(id, dialog.getArguments().getInt("id"));
    }
}
