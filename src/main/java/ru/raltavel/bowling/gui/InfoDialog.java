/*
 * Shows one message in a dialog fragment. The message constructor stores the text in the
 * fragment's arguments, and onCreate sets a frameless style. onCreateView then inflates the layout
 * named by the three id fields, fills the text view and wires the OK button to dismiss. Subclasses
 * such as GameOverDialog swap those ids in their constructors, and that must happen before the
 * view is built.
 */
package ru.raltavel.bowling.gui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.raltavel.bowlingonline3d.R;

/**
 * A message with an OK button that dismisses it.
 */
public class InfoDialog extends DialogFragment {

    /**
     * The layout, its text and its OK button.
     */
    int layout = R.layout.info_dialog;
    int textId = R.id.infoDialogText;
    int okId = R.id.infoDialogOk;
    
    /**
     * Sets no arguments, yet onCreateView reads the "message" argument, so arguments must be in
     * place before the view is created.
     */
    public InfoDialog() {
    }
    
    /**
     * The message goes into arguments so it survives recreation.
     */
    @SuppressLint("ValidFragment")
    public InfoDialog(String message) {
        Bundle arguments = new Bundle();
        arguments.putString("message", message);
        setArguments(arguments);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME leaves all framing to the inflated layout and the Dialog style.
        this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog);
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        String message = getArguments().getString("message");
        View result = inflater.inflate(layout, container);
        
        TextView v = (TextView)result.findViewById(textId);
        v.setText(message);
        
        View button = result.findViewById(okId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        
        return result;
    }

}
