/*
 * Shows an information dialog about system settings with a single confirm button. It tells the
 * hosting activity when that button is pressed and again whenever the dialog is dismissed. The
 * host must implement SystemSettingsDialogListener, which is checked in onAttach, so the listener
 * is set before either callback fires.
 */
package se.melterel.reach.controller.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import se.melterel.reach.R;

public class SystemSettingsDialogFragment extends DialogFragment {
    private SystemSettingsDialogListener mListener;

    public static SystemSettingsDialogFragment newInstance() {
        return new SystemSettingsDialogFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the interface fails at attach time, with a message naming the
            // interface.
            mListener = (SystemSettingsDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + SystemSettingsDialogListener.class.getSimpleName());
        }
    }

    /**
     * This runs after every dismissal, including the one that follows the confirm click, so
     * confirming gives onSystemSettingsDialogConfirmed followed by
     * onSystemSettingsDialogDismissed. The listener must handle both.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        mListener.onSystemSettingsDialogDismissed();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.system_settings_info_title)
                .setMessage(R.string.system_settings_info_text)
                .setNeutralButton(R.string.system_settings_info_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.onSystemSettingsDialogConfirmed();
                    }
                });

        return builder.create();
    }

    public interface SystemSettingsDialogListener {
        void onSystemSettingsDialogConfirmed();
        void onSystemSettingsDialogDismissed();
    }
}
