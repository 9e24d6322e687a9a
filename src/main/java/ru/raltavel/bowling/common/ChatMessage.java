package ru.raltavel.bowling.common;

import java.io.Serializable;

/**
 * One chat line of an online game; indexes rise through the server, so the client asks only for
 * messages after the last index it holds.
 */
public class ChatMessage implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private long index;
	private String userName;
	private String text;
	
	public ChatMessage(long index, String userName, String text) {
		this.index = index;
		this.userName = userName;
		this.text = text;
	}
	
	public long getIndex() {
		return index;
	}
	public String getUserName() {
		return userName;
	}
	public String getText() {
		return text;
	}

}
