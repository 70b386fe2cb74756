package se.melterel.reach.controller;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.UUID;

import javax.inject.Inject;

import retrofit2.Response;

import se.melterel.reach.R;
import se.melterel.reach.ReachApplication;
import se.melterel.reach.User;
import se.melterel.reach.UserPersister;
import se.melterel.reach.controller.fragment.AccountSelectionDialog;
import se.melterel.reach.controller.fragment.GenericDialog;
import se.melterel.reach.controller.fragment.TermsDialog;
import se.melterel.reach.net.RestClient;
import se.melterel.reach.provider.ReachSettingsData;
import se.melterel.reach.util.ComethUtils;
import se.melterel.reach.util.NetworkManager;
import se.melterel.reach.util.PermissionManager;
import se.melterel.reach.util.ReachMetrics;

import timber.log.Timber;

/**
 * Signs in with a Google account of the device: the account's token is traded for a Reach user
 * at the backend, the device is registered as the preferred one and the main screen is opened.
 */
public class ReachLoginActivity extends AbstractPermissionActivity implements AccountSelectionDialog.SelectionListener, GenericDialog.DialogSelectionListener {

    private static final String ACCOUNT_TYPE = "com.google";
    /**
     * The token type asked of AccountManager. It is also sent to the backend as the service the
     * token was issued for.
     */
    static final String AUTH_TOKEN_TYPE = "oauth2:https://www.googleapis.com/auth/userinfo.email";
    private static final String APP_VERSION = "2.0.0";

    private static final int LOGIN_OK = 0;
    private static final int LOGIN_UPGRADE_REQUIRED = 1;
    private static final int LOGIN_FAILED = 2;

    @Inject
    RestClient mRestClient;
    @Inject
    User mUser;
    @Inject
    UserPersister mUserPersister;
    @Inject
    ReachSettingsData mReachSettingsData;
    @Inject
    NetworkManager mNetworkManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ((ReachApplication) getApplication()).getAppComponent().inject(this);

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        findViewById(R.id.terms_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TermsDialog.get().show(getSupportFragmentManager(), "terms");
            }
        });
    }

    private void signIn() {
        if (!mNetworkManager.networkAvailable()) {
            GenericDialog.getNoInternetDialog().show(getSupportFragmentManager(), "dialog");
        } else if (!PermissionManager.checkLoginPermissions(this)) {
            // Granted, onPermissionsGranted goes on; denied, the permissions dialog is shown.
            aquireLoginPermissions();
        } else {
            selectAccount();
        }
    }

    @Override
    protected void onPermissionsGranted(int requestCode) {
        selectAccount();
    }

    private void selectAccount() {
        if (AccountManager.get(this).getAccountsByType(ACCOUNT_TYPE).length == 0) {
            GenericDialog.getNoGoogleAccountDialog().show(getSupportFragmentManager(), "dialog");
        } else {
            AccountSelectionDialog.newInstance().show(getSupportFragmentManager(), "accounts");
        }
    }

    @Override
    public void accountSelected(Account account) {
        new LoginTask().execute(account);
    }

    @Override
    public void onDialogSelection(int id, boolean confirmed) {
        // The login dialogs only inform; their answer needs no action.
    }

    private void onLoginResult(int result) {
        if (result == LOGIN_OK) {
            ReachMetrics.getInstance(this).trackLoginWithResult("Success");
            ComethUtils.startService(this);
            startActivity(new Intent(this, ReachActivity.class));
            // Finished so that Back on the main screen does not return to the login screen.
            finish();
        } else if (result == LOGIN_UPGRADE_REQUIRED) {
            ReachMetrics.getInstance(this).trackLoginWithResult("Upgrade required");
            GenericDialog.getUpgradeRequiredDialog().show(getSupportFragmentManager(), "dialog");
        } else {
            ReachMetrics.getInstance(this).trackLoginWithResult("Failed");
            GenericDialog.getServerBusyDialog().show(getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ReachMetrics.getInstance(this).trackActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ReachMetrics.getInstance(this).trackActivityStop(this);
    }

    /**
     * Gets the account's token, logs in at the backend and registers this device, all off the
     * main thread. The result is handed to onLoginResult on the main thread.
     */
    private class LoginTask extends AsyncTask<Account, Void, Integer> {
        @Override
        protected Integer doInBackground(Account... accounts) {
            Account account = accounts[0];
            try {
                // With an activity given, AccountManager itself asks the user's consent when needed.
                Bundle tokenResult = AccountManager.get(ReachLoginActivity.this)
                        .getAuthToken(account, AUTH_TOKEN_TYPE, null, ReachLoginActivity.this, null, null)
                        .getResult();
                String authToken = tokenResult.getString(AccountManager.KEY_AUTHTOKEN);

                Response<String> response = mRestClient.doOAuthLogin(authToken, AUTH_TOKEN_TYPE, account.name,
                        APP_VERSION, Build.MODEL).execute();
                if (response.code() == 426) {
                    return LOGIN_UPGRADE_REQUIRED;
                }
                if (!response.isSuccessful()) {
                    Timber.w("Login failed with " + response.code());
                    return LOGIN_FAILED;
                }
                JsonNode answer = new ObjectMapper().readTree(response.body());
                mUser.setUserId(answer.get("userId").asText());
                mUser.setAccessToken(answer.get("accessToken").asText());
                // A device id is kept across logins, so the backend sees the same device again.
                if (TextUtils.isEmpty(mUser.getDeviceId())) {
                    mUser.setDeviceId(UUID.randomUUID().toString());
                }
                mUser.setCloudId(FirebaseInstanceId.getInstance().getToken());
                mUserPersister.saveUser(mUser);

                if (mRestClient.putDevice(Build.MODEL).execute().isSuccessful()
                        && mRestClient.setPreferredDevice().execute().isSuccessful()) {
                    mReachSettingsData.setTermsAccepted(true);
                    return LOGIN_OK;
                }
                Timber.w("Device registration failed");
            } catch (Exception e) {
                Timber.w(e, "Login failed");
            }
            return LOGIN_FAILED;
        }

        @Override
        protected void onPostExecute(Integer result) {
            onLoginResult(result);
        }
    }
}
