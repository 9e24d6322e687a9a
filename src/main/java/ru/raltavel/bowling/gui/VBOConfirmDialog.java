/*
 * Asks a yes-or-no question and reports the answer to the hosting BowlingActivity through its yes
 * or no method, closing the dialog before the call. The dialog is frameless in the app's Dialog
 * style. The host must be a BowlingActivity because getActivity() is cast to it.
 */
package ru.raltavel.bowling.gui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.raltavel.bowling.BowlingActivity;
import ru.raltavel.bowlingonline3d.R;

public class VBOConfirmDialog extends DialogFragment {

	public VBOConfirmDialog() {
		// Back presses and outside taps do not close this dialog, so the user must pick one of the
		// two buttons.
		setCancelable(false);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
		View view = inflater.inflate(R.layout.vbo_confirm_dialog, container);
		
		// Да
		View yesBt = view.findViewById(R.id.vboConfirmDialogYes);
		yesBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				BowlingActivity act = (BowlingActivity) getActivity();
				act.abVBOConfirmYes();
			}
		});

		// Нет
		View noBt = view.findViewById(R.id.vboConfirmDialogNo);
		noBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				BowlingActivity act = (BowlingActivity) getActivity();
				act.abVBOConfirmNo();
			}
		});
		
		return view;
    }
}
