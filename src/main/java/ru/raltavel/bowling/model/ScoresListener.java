/*
 * Callbacks for a scoreboard view: new players, throw marks, running frame totals, and turn
 * changes.
 */
package ru.raltavel.bowling.model;

public interface ScoresListener
{
	void createPlayer(int playerNum, String playerName);
	void throwResultUpdated(int playerNum, int frameNum, int throwNum, String result);
	void scoreUpdated(int playerNum, int frameNum, int result);
	void currentFrameChanged(int playerNum, int frameNum);
}
