/*
 * Serializable tally of wins and fails for one player, keyed by name. It has plain getters and
 * setters with no checks, so the counts accept any int.
 */
package ru.raltavel.bowling.common;

import java.io.Serializable;

public class Rating implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String playerName;
	private int winsCount;
	private int failsCount;
	
	public String getPlayerName() {
		return playerName;
	}
	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}
	public int getWinsCount() {
		return winsCount;
	}
	public void setWinsCount(int winsCount) {
		this.winsCount = winsCount;
	}
	public int getFailsCount() {
		return failsCount;
	}
	public void setFailsCount(int failsCount) {
		this.failsCount = failsCount;
	}

}
