/*
 * Frameless yes/no dialog that asks whether to restart. Yes dismisses it and calls the host
 * BowlingActivity's abRestartGame; No only dismisses it. It takes no arguments, so the framework
 * can re-create it with its default constructor.
 */
package ru.raltavel.bowling.gui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.raltavel.bowling.BowlingActivity;
import ru.raltavel.bowlingonline3d.R;

public class RestartGameDialog extends DialogFragment {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NO_FRAME, R.style.Dialog);
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.restart_game_dialog, container);
               
        View v = result.findViewById(R.id.restartDialogYes);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	dismiss();
                // The activity is looked up at click time, so the cast needs the fragment to still
                // be attached to a BowlingActivity.
                BowlingActivity activity = (BowlingActivity)getActivity();
                activity.abRestartGame();
            }
        });
        
        v = result.findViewById(R.id.restartDialogNo);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	dismiss();
            }
        });
        
        return result;
    }

}
