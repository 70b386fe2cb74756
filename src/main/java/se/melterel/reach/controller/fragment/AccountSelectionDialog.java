/*
 * Lets the user pick one of the device's "com.google" accounts from a list dialog and passes the
 * chosen Account to the hosting activity. The activity must implement SelectionListener. onAttach
 * stores the activity as the listener before onCreateDialog builds the list, so the listener is
 * set before any row can be clicked.
 */
package se.melterel.reach.controller.fragment;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import se.melterel.reach.R;

public class AccountSelectionDialog extends DialogFragment {
    private SelectionListener mListener;

    public static AccountSelectionDialog newInstance() {
        return new AccountSelectionDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that lacks the interface fails at attach time, with a message naming the
            // interface, rather than later when a row is clicked.
            mListener = (SelectionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + SelectionListener.class.getSimpleName());
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final AccountManager accountManager = AccountManager.get(getActivity());

        // Show account selection
        // Without the accounts permission, fall back to the default dialog
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            // Without GET_ACCOUNTS the plain dialog of the base class is returned, with no list
            // and no callback, so the listener never hears about a selection.
            return super.onCreateDialog(savedInstanceState);
        }
        // accountNames is filled in the same order as accounts, so the clicked row index which
        // picks the matching Account below. An empty array gives an empty list.
        final Account[] accounts = accountManager.getAccountsByType("com.google");
        List<String> accountNames = new ArrayList<>();
        for (Account account : accounts) {
            accountNames.add(account.name);
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.account_spinner_item, accountNames);

        builder.setTitle(R.string.select_account)
                .setAdapter(spinnerArrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.accountSelected(accounts[which]);
                    }
                });

        return builder.create();
    }

    public interface SelectionListener {
        void accountSelected(Account account);
    }
}
