/*
 * A named player marked local or remote, with a chosen ball number and a rejected flag that Game
 * reads when picking a winner.
 */
package ru.raltavel.bowling.model;

import java.io.Serializable;
import java.util.Random;

public class Player implements Serializable {

    private static final long serialVersionUID = 2L;

    private String playerName;
    private boolean localPlayer;
    private int ballNumber;
    private boolean rejected;

    public Player(String name, boolean localPlayer) {
        this.playerName = name;
        this.localPlayer = localPlayer;
        this.ballNumber = getRandomBall();
    }

    public String getPlayerName() {
        return playerName;
    }

    public boolean isLocalPlayer() {
        return localPlayer;
    }

    public int getBallNumber() {
        return ballNumber;
    }

    public void setBallNumber(int ballNumber) {
        this.ballNumber = ballNumber;
    }

    /**
     * nextInt(11) yields 0 to 10, so the ball is one of eleven numbers starting at
     * Track.BALL_NUMBER_MIN; it is set at construction and replaced by selectBall.
     */
    private int getRandomBall() {
        return new Random().nextInt(11) + Track.BALL_NUMBER_MIN;
    }

    public boolean isRejected() {
        return rejected;
    }

    public void setRejected(boolean rejected) {
        this.rejected = rejected;
    }

}
