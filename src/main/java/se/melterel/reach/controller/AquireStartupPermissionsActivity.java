/*
 * Startup screen with no UI of its own. It requests the login permissions on create. Once they are
 * granted, it opens ReachLoginActivity if system settings can be written; otherwise it shows an
 * explanatory dialog. Confirming that dialog opens the system write-settings screen for this
 * package, and on return the flow continues only if that permission is now held. A refused
 * permission ends in finish().
 */
package se.melterel.reach.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;

import se.melterel.reach.R;
import se.melterel.reach.controller.fragment.PermissionsRequiredDialogFragment;
import se.melterel.reach.controller.fragment.SystemSettingsDialogFragment;
import se.melterel.reach.util.PermissionManager;

/**
 * This activity does not include any UI. It asks for the login permissions and access to the system settings,
 * then launches the login screen.
 */
public class AquireStartupPermissionsActivity extends AbstractPermissionActivity implements SystemSettingsDialogFragment.SystemSettingsDialogListener, PermissionsRequiredDialogFragment.PermissionsRequiredDialogListener {

	/**
	 * Matched in onActivityResult to recognise the return from the write-settings screen.
	 */
	private static final int ALLOW_SYSTEM_SETTINGS_REQUEST_CODE = 13;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_empty);
		aquireLoginPermissions();
	}

	@Override
	protected void onPermissionsGranted(int requestCode) {
		if (PermissionManager.canWriteSystemSettings(this)) {
			proceed();
		} else {
			displaySystemSettingsInfoFragment();
		}
	}

	private void displaySystemSettingsInfoFragment() {
		DialogFragment dialog = SystemSettingsDialogFragment.newInstance();
		dialog.show(getSupportFragmentManager(), "dialog");
	}

	/**
	 * Dismissing the info dialog does nothing, so this empty screen stays open with no next step.
	 */
	@Override public void onSystemSettingsDialogDismissed() {}

	@Override
	public void onSystemSettingsDialogConfirmed() {
		aquireSystemSettings();
	}

	private void aquireSystemSettings() {
		Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
		intent.setData(Uri.parse("package:" + getPackageName()));
		startActivityForResult(intent, ALLOW_SYSTEM_SETTINGS_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code, or coming back without the permission, finishes this activity.
		if (requestCode == ALLOW_SYSTEM_SETTINGS_REQUEST_CODE && PermissionManager.canWriteSystemSettings(this)) {
			proceed();
		} else {
			finish();
		}
	}

	private void proceed() {
		Intent intent = new Intent(this, ReachLoginActivity.class);
		startActivity(intent);
		// Finishing keeps this screen out of the back stack behind the login screen.
		finish();
	}

	@Override
	public void permissionDialogDismissed() {
		// Leave permissionless state, user is required to grant permissions to enter Reach.
		finish();
	}

}
