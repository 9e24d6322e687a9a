/*
 * Serializable record of a game id together with the local and network player names.
 */
package ru.raltavel.bowling.common;

import java.io.Serializable;

public class GameInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private long gameId;
	private String localPlayerName;
	private String networkPlayerName;
	
	public long getGameId() {
		return gameId;
	}
	public void setGameId(long gameId) {
		this.gameId = gameId;
	}
	public String getLocalPlayerName() {
		return localPlayerName;
	}
	public void setLocalPlayerName(String localPlayerName) {
		this.localPlayerName = localPlayerName;
	}
	public String getNetworkPlayerName() {
		return networkPlayerName;
	}
	public void setNetworkPlayerName(String networkPlayerName) {
		this.networkPlayerName = networkPlayerName;
	}	
	
	/**
	 * Compares only the network player names, using String.equals, so case and spaces matter and
	 * the game id is ignored. This object's networkPlayerName must be set before calling.
	 */
	public boolean isSameNetworkPlayer(GameInfo gameInfo) {
		return networkPlayerName.equals(gameInfo.networkPlayerName);
	}

}
