/*
 * Sets up the main screen in onCreate: it loads the layout, gets its fields injected, wires the
 * settings and sign-out buttons, and starts the service through ComethUtils as soon as the login
 * permissions are present. Sign-out goes through a confirmation dialog whose answer comes back in
 * onDialogSelection; a confirmed answer asks ReachCore to log out, and onLoggedOut then opens the
 * login screen and closes this one. onStart and onStop report the screen's visibility to
 * ReachMetrics.
 */
package se.melterel.reach.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import javax.inject.Inject;

import se.melterel.reach.R;
import se.melterel.reach.ReachApplication;
import se.melterel.reach.User;
import se.melterel.reach.controller.fragment.GenericDialog;
import se.melterel.reach.provider.ReachSettingsData;
import se.melterel.reach.util.ComethUtils;
import se.melterel.reach.util.PermissionManager;
import se.melterel.reach.util.ReachMetrics;

/**
 * Main screen of a logged-in user. It keeps ReachService running and offers settings and sign out.
 * mReachCore is inherited from LogoutableActivity and set by both injectors.
 */
public class ReachActivity extends LogoutableActivity implements GenericDialog.DialogSelectionListener {
    @Inject
    ReachSettingsData mReachSettingsData;
    @Inject
    User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null and
        // setting the listeners throws.
        setContentView(R.layout.activity_reach);
        ((ReachApplication) getApplication()).getAppComponent().inject(this);

        findViewById(R.id.settings_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ReachActivity.this, SettingsActivity.class));
            }
        });
        findViewById(R.id.sign_out_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's answer comes back through onDialogSelection, which this activity
                // implements.
                GenericDialog.getSignOutDialog().show(getSupportFragmentManager(), "dialog");
            }
        });

        // Without the permissions the service starts once they are granted, in onPermissionsGranted.
        if (PermissionManager.checkLoginPermissions(this)) {
            ComethUtils.startService(this);
        } else {
            // The request's outcome arrives through onPermissionsGranted when granted.
            aquireLoginPermissions();
        }
    }

    @Override
    protected void onPermissionsGranted(int requestCode) {
        ComethUtils.startService(this);
    }

    @Override
    public void onDialogSelection(int id, boolean confirmed) {
        // Other dialog ids, and a sign-out that was not confirmed, do nothing.
        if (id == GenericDialog.SIGN_OUT_ID && confirmed) {
            ReachMetrics.getInstance(this).trackLoggedOut("User");
            // Logout finishes asynchronously; the logout broadcast then calls onLoggedOut.
            mReachCore.logout();
        }
    }

    @Override
    public void onLoggedOut() {
        // Finishing after starting the login screen keeps Back from returning to this screen once
        // logged out.
        startActivity(new Intent(this, ReachLoginActivity.class));
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the stop call in onStop, so each visible period is reported as a start and a
        // stop.
        ReachMetrics.getInstance(this).trackActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ReachMetrics.getInstance(this).trackActivityStop(this);
    }
}
