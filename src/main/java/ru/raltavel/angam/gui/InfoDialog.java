package ru.raltavel.angam.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import ru.raltavel.angam.R;

public class InfoDialog extends DialogFragment {

    /**
     * The framework recreates fragments through this constructor; the message survives in the
     * arguments.
     */
    public InfoDialog() {
    }

    public InfoDialog(String message) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        this.setArguments(bundle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString("message");
        // A null listener makes the OK button just dismiss the dialog.
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.button_ok, null)
                .create();
    }
}
