/*
 * Checks the tenth-frame scoring of Scores for one player. After a miss, all ten pins must be
 * shown as a spare and the bonus throw as 7.
 */
package ru.raltavel.bowling.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScoresTest {

	@Test
	public void missThenAllPinsInTheLastFrameIsASpare() {
		Player player = new Player("Player", true);
		Scores scores = new Scores(new Player[] { player });
		// Holds the three throw results reported for frame index 9; the other listener events are
		// ignored.
		final String[] lastFrame = new String[3];
		scores.addListener(new ScoresListener() {
			public void createPlayer(int playerNum, String playerName) {
			}

			public void throwResultUpdated(int playerNum, int frameNum, int throwNum, String result) {
				if (frameNum == 9)
					lastFrame[throwNum] = result;
			}

			public void scoreUpdated(int playerNum, int frameNum, int result) {
			}

			public void currentFrameChanged(int playerNum, int frameNum) {
			}
		});
		// nine empty frames and a miss, then all ten pins and 7
		for (int i = 0; i < 19; i++)
			scores.addThrowResult(0);
		scores.addThrowResult(10);
		scores.addThrowResult(7);

		// The spare counts its bonus throw, 0 + 10 + 7 = 17, and the miss is expected to be shown
		// as 0.
		assertEquals("0 / 7", lastFrame[0] + " " + lastFrame[1] + " " + lastFrame[2]);
		assertEquals(17, scores.getTotalScore(player));
	}
}
