/*
 * Serializable record of one frame that is sent to the peer. It holds the frame number, the
 * running total score, a time-out flag and the throws made in that frame. Throws can be set as a
 * whole list or added one at a time.
 */
package ru.raltavel.bowling.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Class FrameResult intended to exchange current frame info with peer
 */
public class FrameResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private int frameNumber; 	// Attention! Numbers from 1
	private int totalScore;
	private boolean timeOut;
	private List<ThrowParams> throwParams;

	public int getFrameNumber() {
		return frameNumber;
	}
	public void setFrameNumber(int frameNumber) {
		this.frameNumber = frameNumber;
	}
	public int getTotalScore() {
		return totalScore;
	}
	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}
	public boolean isTimeOut() {
		return timeOut;
	}
	public void setTimeOut(boolean timeOut) {
		this.timeOut = timeOut;
	}
	public List<ThrowParams> getThrowParams() {
		return throwParams;
	}
	public void setThrowParams(List<ThrowParams> throwParams) {
		this.throwParams = throwParams;
	}
	/**
	 * Creates the list on the first add. Until a throw is added or a list is set, getThrowParams
	 * returns null.
	 */
	public void addThrowParams(ThrowParams throwParams) {
		if (this.throwParams == null)
			this.throwParams = new ArrayList<ThrowParams>();
		this.throwParams.add(throwParams);
	}

}
