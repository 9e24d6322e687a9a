/*
 * Four constants naming the activity's states, from loading to top scores.
 */
package ru.raltavel.bowling;

public enum ActivityState {LOADING, MENU, GAME, TOP_SCORES}
