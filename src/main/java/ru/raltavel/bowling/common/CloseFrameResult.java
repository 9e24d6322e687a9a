package ru.raltavel.bowling.common;

/**
 * Outcome of closing a frame; each constant tells the caller what comes next.
 */
public enum CloseFrameResult {
	WAITING_OPPONENT,	// Wait while opponent closes his frame
	FRAME_CLOSED,		// Our and opponent's frames are closed already
	GAME_OVER,			// Local game finished and user can restart it manually or exit the game
	GAME_LOST;			// Online game lost due connection timeout and user can restart it or exit the game
}
