/*
 * Serializable head-to-head summary of two players in slots 1 and 2: names, total scores, and win
 * and fail counts. Negative sentinel values in totalScore1 mark a game that ended by time-out or
 * by abort instead of by play. isGameTimeout, isGameAborted and isForcedGameOver read only that
 * one field. isWinner and isLooser map a name to its slot and compare the two totals.
 */
package ru.raltavel.bowling.common;

import java.io.Serializable;

public class GameSummary implements Serializable {
	
	/**
	 * Time-out uses the pair -1/-2 and abort uses -11/-12. The predicates below check these values
	 * only in totalScore1.
	 */
	public static final int TIMEOUT_WINNER_SCORE = -1;
	public static final int TIMEOUT_LOOSER_SCORE = -2;
	public static final int ABORTED_WINNER_SCORE = -11;
	public static final int ABORTED_LOOSER_SCORE = -12;
	
	private static final long serialVersionUID = 1L;
	
	private String playerName1;
	private String playerName2;
	private int totalScore1;
	private int totalScore2;
	private int winsCount1;
	private int winsCount2;
	private int failsCount1;
	private int failsCount2;
	
	public String getPlayerName1() {
		return playerName1;
	}
	public void setPlayerName1(String playerName1) {
		this.playerName1 = playerName1;
	}
	public String getPlayerName2() {
		return playerName2;
	}
	public void setPlayerName2(String playerName2) {
		this.playerName2 = playerName2;
	}
	public int getTotalScore1() {
		return totalScore1;
	}
	public void setTotalScore1(int totalScore1) {
		this.totalScore1 = totalScore1;
	}
	public int getTotalScore2() {
		return totalScore2;
	}
	public void setTotalScore2(int totalScore2) {
		this.totalScore2 = totalScore2;
	}
	public int getWinsCount1() {
		return winsCount1;
	}
	public void setWinsCount1(int winsCount1) {
		this.winsCount1 = winsCount1;
	}
	public int getWinsCount2() {
		return winsCount2;
	}
	public void setWinsCount2(int winsCount2) {
		this.winsCount2 = winsCount2;
	}
	public int getFailsCount1() {
		return failsCount1;
	}
	public void setFailsCount1(int failsCount1) {
		this.failsCount1 = failsCount1;
	}
	public int getFailsCount2() {
		return failsCount2;
	}
	public void setFailsCount2(int failsCount2) {
		this.failsCount2 = failsCount2;
	}
	
	public boolean isGameTimeout() {
		return totalScore1 == TIMEOUT_WINNER_SCORE || totalScore1 == TIMEOUT_LOOSER_SCORE;
	}
	public boolean isGameAborted() {
		return totalScore1 == ABORTED_WINNER_SCORE || totalScore1 == ABORTED_LOOSER_SCORE;
	}
	public boolean isForcedGameOver() {
		return isGameTimeout() || isGameAborted();
	}	
	
	/**
	 * playerName1 is checked first, so if both slots hold the same name, slot 1 decides. An
	 * unknown name gives false. Equal totals, such as 150 against 150, give false here and in
	 * isLooser.
	 */
	public boolean isWinner(String playerName) {
		if (playerName1.equals(playerName))
			return totalScore1 > totalScore2;
		else if (playerName2.equals(playerName))
			return totalScore2 > totalScore1;
		else
			return false;
	}
	public boolean isLooser(String playerName) {
		if (playerName1.equals(playerName))
			return totalScore1 < totalScore2;
		else if (playerName2.equals(playerName))
			return totalScore2 < totalScore1;
		else
			return false;
	}

}
