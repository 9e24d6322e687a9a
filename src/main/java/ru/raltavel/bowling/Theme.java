/*
 * Holds three theme numbers; each switch method steps one of them forward and wraps past its
 * ViewConst count back to 1, e.g. with a count of 3, theme 3 goes to 1.
 */
package ru.raltavel.bowling;

import ru.raltavel.bowling.view.ViewConst;

public class Theme {
	public int track = ViewConst.DEFAULT_TRACK_THEME;
	public int balls = ViewConst.DEFAULT_BALLS_THEME;
	public int pins = ViewConst.DEFAULT_PINS_THEME;

	public void switchTrack() {
		track++;
		if (track > ViewConst.TRACK_THEMES_COUNT)
			track = 1;
	}

	public void switchBalls() {
		balls++;
		if (balls > ViewConst.BALLS_THEMES_COUNT)
			balls = 1;
	}

	public void switchPins() {
		pins++;
		if (pins > ViewConst.PINS_THEMES_COUNT)
			pins = 1;
	}
}
