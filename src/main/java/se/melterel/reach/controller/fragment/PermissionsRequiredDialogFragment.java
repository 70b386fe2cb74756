/*
 * Builds an alert with a title, a message and a neutral OK button that has no click handler, so
 * pressing it only closes the dialog. onAttach casts the host activity to the nested listener
 * interface, and onDismiss calls that listener.
 */
package se.melterel.reach.controller.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import se.melterel.reach.R;

/**
 * Tells that Reach cannot be used without the permissions, and reports the dismissal to the host.
 */
public class PermissionsRequiredDialogFragment extends DialogFragment {
    private PermissionsRequiredDialogListener mListener;

    /**
     * No arguments are stored, so the dialog text comes only from the fixed string resources.
     */
    public static PermissionsRequiredDialogFragment newInstance() {
        return new PermissionsRequiredDialogFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails right at attach time, with a
            // ClassCastException naming the activity.
            mListener = (PermissionsRequiredDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + PermissionsRequiredDialogListener.class.getSimpleName());
        }
    }

    /**
     * Runs on every dismissal, the OK button included.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Relies on onAttach having set mListener, which happens whenever the fragment is attached
        // to an activity.
        mListener.permissionDialogDismissed();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Passing null as the neutral button's listener leaves the button only closing the dialog;
        // onDismiss does the reporting.
        builder.setTitle(R.string.permissions_required_title)
                .setMessage(R.string.permissions_required_text)
                .setNeutralButton(R.string.ok, null);

        return builder.create();
    }

    public interface PermissionsRequiredDialogListener {
        void permissionDialogDismissed();
    }
}
