/*
 * Callbacks from Game, each sent as the game enters the matching state; scoresCreated also comes
 * on adding and on finishing locally, frameTimeUpdated gives remaining seconds clamped at zero.
 */
package ru.raltavel.bowling.model;

import ru.raltavel.bowling.common.FrameResult;
import ru.raltavel.bowling.common.GameSummary;

public interface GameListener {

    void scoresCreated(Scores scores);
    void ballSelectionStarted(Player player);
    void waitThrowBall(Player player);
    void ballThrowed();

    void startPinsBeaten(int pinsCount);
    void startStrikePause();
    void waitCloseFrame(Player player, FrameResult frameResult);
    void frameTimeUpdated(Player player, int timeToClose);
    void waitOpponent();
    void retryCloseFrame();
    void waitPlayFrame(Player nextPlayer, int nextFrame);
    void gameOver(GameSummary summary);

}
