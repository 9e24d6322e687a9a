/*
 * Shows the platform's indeterminate progress dialog inside a support DialogFragment. The message
 * is stored in the fragment arguments bundle, and a cancel is forwarded to the listener passed at
 * construction.
 */
package ru.raltavel.angam.gui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ProgressDialog extends DialogFragment {
    /**
     * Kept only in this field, not in the arguments bundle; the empty constructor leaves it null,
     * and onCancel then does nothing.
     */
    private DialogInterface.OnCancelListener cancelListener;

    public ProgressDialog() {
    }

    public ProgressDialog(String message, DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        this.setArguments(bundle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString("message");
        android.app.ProgressDialog dialog =
                new android.app.ProgressDialog(getActivity());
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }
}
