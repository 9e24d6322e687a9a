package ru.raltavel.bowling;

/**
 * Chosen track, ball and pin sets. Track cycles 1..3; balls and pins cycle 1..2.
 */
public class Theme {
	public int track = 1;
	public int balls = 1;
	public int pins = 1;

	public void switchTrack() {
		track++;
		if (track > 3)
			track = 1;
	}

	public void switchBalls() {
		balls++;
		if (balls > 2)
			balls = 1;
	}

	public void switchPins() {
		pins++;
		if (pins > 2)
			pins = 1;
	}
}
