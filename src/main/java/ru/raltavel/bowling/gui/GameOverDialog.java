package ru.raltavel.bowling.gui;

import android.annotation.SuppressLint;

import ru.raltavel.bowlingonline3d.R;

/**
 * The game result under a "game over" header. OK only dismisses it: restart, finish, share and
 * the rest are the game screen's buttons.
 */
public class GameOverDialog extends InfoDialog {
    
    public GameOverDialog() {
        layout = R.layout.game_over_dialog;
        textId = R.id.gameOverDialogText;
        okId = R.id.gameOverDialogOk;
    }
    
    /**
     * The message goes into arguments so it survives recreation.
     */
    @SuppressLint("ValidFragment")
    public GameOverDialog(String message) {
        super(message);
        layout = R.layout.game_over_dialog;
        textId = R.id.gameOverDialogText;
        okId = R.id.gameOverDialogOk;
    }
}
