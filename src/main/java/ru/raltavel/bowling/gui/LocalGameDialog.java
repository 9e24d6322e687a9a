/*
 * Frameless dialog that collects names for a local game and starts it through the activity. Each
 * player is one inflated text field in the players group, so the number of fields is the number of
 * players. onCreateView clears the group and adds two fields. The add button adds more fields and
 * hides itself at the limit. Start turns the fields into a name array and fills blank entries with
 * a numbered default.
 */
package ru.raltavel.bowling.gui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.raltavel.bowling.BowlingActivity;
import ru.raltavel.bowlingonline3d.R;

public class LocalGameDialog extends DialogFragment {
    
	/**
	 * addPlayer hides the add button when the count reaches exactly this value. Since that button
	 * is the only way to add beyond the first two fields, the count stays at most six.
	 */
	private static int PLAYER_COUNT_MAX = 6;
	
	/**
	 * Kept as a field because addPlayer, which the add listener calls, must be able to hide it.
	 */
	private View addButton;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog);
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.local_game_dialog, container);
        
        final ViewGroup playersGroup = (ViewGroup)result.findViewById(R.id.localDialogPlayers);
        
        addButton = result.findViewById(R.id.localDialogAdd);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	addPlayer(playersGroup, inflater);
            }
        });
        
        View v = result.findViewById(R.id.localDialogStart);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
        		dismiss();
        		BowlingActivity activity = (BowlingActivity)getActivity();
        		activity.abStartLocalGame(
        			getPlayerNames(playersGroup)
        		);
            }
        });
        
        // Removes any fields the layout already holds, so the count starts at zero before the two
        // default players are added.
        clearPlayers(playersGroup);
        addPlayer(playersGroup, inflater);
        addPlayer(playersGroup, inflater);
        
        return result;
    }
    
    private void clearPlayers(ViewGroup playersGroup) {
    	playersGroup.removeAllViews();
    }
    
    private void addPlayer(ViewGroup playersGroup, LayoutInflater inflater) {
    	TextView playerName = (TextView)inflater.inflate(R.layout.local_player_name, null);
    	// The hint number is the position the new field will take. For example, with two fields
    	// present, the new field's hint ends in 3.
    	playerName.setHint(getString(R.string.player) + " " + (playersGroup.getChildCount() + 1));
    	playersGroup.addView(playerName);
    	if (playersGroup.getChildCount() == PLAYER_COUNT_MAX)
    		addButton.setVisibility(View.GONE);
    }
    
    private String[] getPlayerNames(ViewGroup playersGroup) {
    	String[] playerNames = new String[playersGroup.getChildCount()];
    	for (int i = 0; i < playersGroup.getChildCount(); i++) {
    		TextView playerName = (TextView)playersGroup.getChildAt(i);
    		String playerNameStr = playerName.getText().toString().trim();
    		// Blank or spaces-only entries fall back to the same text as the hint. For example, an
    		// empty third field becomes the player string followed by " 3", which matches what the
    		// user saw.
    		if (playerNameStr.length() == 0)
	        	playerNameStr = getString(R.string.player) + " " + (i + 1);
    		playerNames[i] = playerNameStr;
    	}
		return playerNames;
    }

}
