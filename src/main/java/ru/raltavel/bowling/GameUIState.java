/*
 * Eight constants naming in-game UI states, from EMPTY to GAME_OVER.
 */
package ru.raltavel.bowling;

public enum GameUIState {EMPTY, SELECT_BALL, WAIT_THROW_BALL, THROW_BALL, CLOSE_FRAME, RETRY_CLOSE_FRAME, PLAY_FRAME, GAME_OVER}
