/*
 * Shows the terms from the dialog_terms layout under a title, with an OK button that only closes
 * the dialog; nothing is reported back to the host.
 */
package se.melterel.reach.controller.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import se.melterel.reach.R;

public class TermsDialog extends DialogFragment {
    public static TermsDialog get() {
        return new TermsDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent, since the dialog provides the container itself.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_terms, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.terms_title)
                .setView(view)
                .setPositiveButton(R.string.ok, null);

        return builder.create();
    }
}
