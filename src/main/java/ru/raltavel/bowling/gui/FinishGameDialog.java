/*
 * Frameless yes/no dialog that confirms ending a game. Yes dismisses the dialog and calls the
 * activity's abFinishGame; No only dismisses it. Two flags in the arguments Bundle choose the
 * question text, and gameOver takes priority over online. Yes leads to the same activity call
 * whichever text is shown.
 */
package ru.raltavel.bowling.gui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.raltavel.bowling.BowlingActivity;
import ru.raltavel.bowlingonline3d.R;

public class FinishGameDialog extends DialogFragment {
    
    /**
     * Delegating fills the Bundle with false flags, so a fragment built this way still has the
     * values that onCreateView reads.
     */
    public FinishGameDialog() {
        this(false, false);
    }
    
    @SuppressLint("ValidFragment")
	public FinishGameDialog(boolean online, boolean gameOver) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("online", online);
        arguments.putBoolean("gameOver", gameOver);
        setArguments(arguments);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog);
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// The no-arg constructor sets both flags false, so it shows the local-game question.
    	Boolean online = getArguments().getBoolean("online");
    	Boolean gameOver = getArguments().getBoolean("gameOver");
        // Fetched once and captured by the Yes listener, so the click uses the activity that was
        // current when the view was created.
        final BowlingActivity activity = (BowlingActivity)getActivity();
        View result = inflater.inflate(R.layout.finish_game_dialog, container);
        
        TextView v = (TextView)result.findViewById(R.id.finishDialogText);
    	// Example: online=true with gameOver=true shows question_exit_game. Only online=true with
    	// gameOver=false shows the online question.
    	v.setText(
            gameOver ? R.string.question_exit_game :
    		online ? R.string.question_finish_online_game :
    		R.string.question_finish_game
    	);
               
        View button = result.findViewById(R.id.finishDialogYes);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	dismiss();
                activity.abFinishGame();
            }
        });
        
        button = result.findViewById(R.id.finishDialogNo);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	dismiss();
            }
        });
        
        return result;
    }

}
