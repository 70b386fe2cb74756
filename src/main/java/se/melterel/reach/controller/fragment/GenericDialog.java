/*
 * Builds simple notice or confirmation dialogs from a title, a message, an id and a button style,
 * and reports the pressed button to the hosting activity through DialogSelectionListener. Each
 * static factory chooses fixed string resources and passes them to getGenericDialog, which stores
 * them in the fragment arguments. onCreateDialog reads them back, so the dialog can be rebuilt
 * from its arguments alone. The id sent back lets one activity tell apart the several dialogs it
 * shows.
 */
package se.melterel.reach.controller.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import se.melterel.reach.R;

public class GenericDialog extends DialogFragment {
    /**
     * These ids are sent back in onDialogSelection; they are distinct, so a listener can switch on
     * them.
     */
    public static final int SIGN_OUT_ID = 1;
    public static final int NO_INTERNET_ID = 2;
    public static final int NO_GOOGLE_ACCOUNT_ID = 3;
    public static final int GOOGLE_PLAY_SERVICES_ID = 4;
    public static final int SERVER_BUSY_ID = 5;
    public static final int UPGRADE_REQUIRED_ID = 6;
    private DialogSelectionListener mListener;

    /**
     * The sign-out and upgrade dialogs pass neutralOnly false and get OK and Cancel; the other
     * four show only OK.
     */
    public static GenericDialog getSignOutDialog() {
        return getGenericDialog(SIGN_OUT_ID, R.string.sign_out_dialog_title, R.string.sign_out_dialog_text, false);
    }

    public static GenericDialog getUpgradeRequiredDialog() {
        return getGenericDialog(UPGRADE_REQUIRED_ID, R.string.login_version_check_failed_title, R.string.login_version_check_failed, false);
    }

    public static GenericDialog getNoInternetDialog() {
        return getGenericDialog(NO_INTERNET_ID, R.string.login_no_internet_title, R.string.login_no_internet_message, true);
    }

    public static GenericDialog getNoGoogleAccountDialog() {
        return getGenericDialog(NO_GOOGLE_ACCOUNT_ID, R.string.login_no_google_account_title, R.string.login_no_google_account_message, true);
    }

    public static GenericDialog getGooglePlayServicesErrorDialog() {
        return getGenericDialog(GOOGLE_PLAY_SERVICES_ID, R.string.error_play_services_title, R.string.error_play_services_text, true);
    }

    public static GenericDialog getServerBusyDialog() {
        return getGenericDialog(SERVER_BUSY_ID, R.string.server_busy_header, R.string.server_busy_text, true);
    }

    /**
     * The keys written here must match those read in onCreateDialog; a key that is missing would
     * read back as 0 or false.
     */
    private static GenericDialog getGenericDialog(int id, int titleResource, int textResource, boolean neutralOnly) {
        GenericDialog dialog = new GenericDialog();

        Bundle arguments = new Bundle();
        arguments.putInt("title", titleResource);
        arguments.putInt("text", textResource);
        arguments.putInt("id", id);
        arguments.putBoolean("neutralOnly", neutralOnly);

        dialog.setArguments(arguments);

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the interface fails at attach time, with a message naming the
            // required interface.
            mListener = (DialogSelectionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + DialogSelectionListener.class.getSimpleName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int titleResource = getArguments().getInt("title");
        int textResource = getArguments().getInt("text");
        // id is final so that the click listeners below can capture it.
        final int id = getArguments().getInt("id");
        boolean neutralOnly = getArguments().getBoolean("neutralOnly");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(titleResource)
                .setMessage(textResource);

        // A neutral-only dialog can report only confirmed=true. In either style, closing the
        // dialog without pressing a button calls no listener.
        if (neutralOnly) {
            builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mListener.onDialogSelection(id, true);
                }
            });
        } else {
            // Positive reports true and negative reports false, each with the same id. For
            // example, Cancel on the sign-out dialog calls onDialogSelection(1, false).
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mListener.onDialogSelection(id, true);
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mListener.onDialogSelection(id, false);
                }
            });
        }

        return builder.create();
    }

    public interface DialogSelectionListener {
        void onDialogSelection(int id, boolean confirmed);
    }
}
