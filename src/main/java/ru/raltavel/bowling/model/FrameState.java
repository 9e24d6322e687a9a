/*
 * The three states a bowling frame's result can take.
 */
package ru.raltavel.bowling.model;

public enum FrameState {
	STRIKE, SPARE, CLOSED
}
