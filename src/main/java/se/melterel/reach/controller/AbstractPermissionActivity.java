/*
 * Base activity that records a runtime permission result and acts on it later, in
 * onResumeFragments. If the permissions were granted it calls the subclass's onPermissionsGranted;
 * if not, it shows a dialog whose dismissal finishes the activity. Results for the login request
 * are also sent to metrics.
 */
package se.melterel.reach.controller;

import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import se.melterel.reach.controller.fragment.PermissionsRequiredDialogFragment;
import se.melterel.reach.util.PermissionManager;
import se.melterel.reach.util.ReachMetrics;

/**
 * An activity subclass which wraps functionality for requesting runtime permissions, and displaying an error dialog on a permission denial.
 */
public abstract class AbstractPermissionActivity extends AppCompatActivity implements PermissionsRequiredDialogFragment.PermissionsRequiredDialogListener {

	protected static final int PERMISSION_REQUEST_LOGIN = 1;

	private boolean mPermissionsGranted;
	private boolean mReturningWithPermissionResult;
	private int mRequestCode;

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// The result is handled here rather than in the callback because fragments are resumed at
		// this point, so showing the dialog is allowed. The flag is cleared so that later resumes
		// do not act on the result again.
		if (mReturningWithPermissionResult) {
			if (mPermissionsGranted) {
				onPermissionsGranted(mRequestCode);
			} else {
				DialogFragment dialog = PermissionsRequiredDialogFragment.newInstance();
				dialog.show(getSupportFragmentManager(), "dialog");
			}
			mReturningWithPermissionResult = false;
		}
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Only records the outcome; the action waits until onResumeFragments.
		mPermissionsGranted = PermissionManager.isResultGranted(grantResults);
		mReturningWithPermissionResult = true;
		mRequestCode = requestCode;
		trackResult();
	}

	protected void aquireLoginPermissions() {
		PermissionManager.aquireLoginPermissions(this, PERMISSION_REQUEST_LOGIN);
	}

	@Override
	public void permissionDialogDismissed() {
		// Leave permissionless state, user is required to grant permissions to enter Reach.
		finish();
	}

	protected abstract void onPermissionsGranted(int requestCode);

	private void trackResult() {
		// Only the login request code is reported; any other code updates the state but sends no
		// metric.
		if (mRequestCode == PERMISSION_REQUEST_LOGIN) {
			ReachMetrics.getInstance(this).trackLoginPermissionsRequestWithSelection(mPermissionsGranted);
		}
	}

}
