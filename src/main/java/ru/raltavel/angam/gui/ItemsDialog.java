package ru.raltavel.angam.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ItemsDialog extends DialogFragment {
    private DialogInterface.OnClickListener listener;

    /**
     * The framework recreates fragments through this constructor; the title and the items survive
     * in the arguments, but the listener does not.
     */
    public ItemsDialog() {
    }

    public ItemsDialog(String title, CharSequence[] items, DialogInterface.OnClickListener listener) {
        this.listener = listener;
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putCharSequenceArray("items", items);
        this.setArguments(bundle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        CharSequence[] items = getArguments().getCharSequenceArray("items");
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is null after recreation, so a choice then just dismisses
                        // the dialog.
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                    }
                })
                .create();
    }
}
