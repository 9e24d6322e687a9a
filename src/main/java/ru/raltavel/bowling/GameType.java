/*
 * Four constants naming game types, including NONE for no game.
 */
package ru.raltavel.bowling;

public enum GameType {NONE, SINGLE, ONLINE, LOCAL}
