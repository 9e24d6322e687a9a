package ru.raltavel.bowling.common;

import java.io.Serializable;

/**
 * A submitted score with its player's name, one row of the daily top scores.
 */
public class TopScore implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String playerName;
	private int score;
	
	public TopScore(String playerName, int score) {
		this.playerName = playerName;
		this.score = score;
	}
	
	public String getPlayerName() {
		return playerName;
	}
	public int getScore() {
		return score;
	}

}
