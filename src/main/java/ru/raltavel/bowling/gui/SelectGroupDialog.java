/*
 * Lets the user choose how to look for an opponent: the default way or by picking a group. The
 * dialog is shown frameless in the app's Dialog style. Each option closes the dialog first and
 * then calls the matching method on the hosting activity. That activity must be a BowlingActivity,
 * since getActivity() is cast to it.
 */
package ru.raltavel.bowling.gui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.raltavel.bowling.BowlingActivity;
import ru.raltavel.bowlingonline3d.R;

public class SelectGroupDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
		View view = inflater.inflate(R.layout.select_group_dialog, container);
		
		// По умолчанию
		View defaultTv = view.findViewById(R.id.selectGroupDialogDefault);
		defaultTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				BowlingActivity act = (BowlingActivity) getActivity();
				act.abSearchOpponent();
			}
		});

		// Выбрать группу
		View customTv = view.findViewById(R.id.selectGroupDialogCustom);
		customTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				BowlingActivity act = (BowlingActivity) getActivity();
				act.abShowCustomGroupDialog();
			}
		});
		
		return view;
    }
}
