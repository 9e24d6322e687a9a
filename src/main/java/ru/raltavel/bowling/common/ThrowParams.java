/*
 * Holds the four launch floats of one throw together with its ball number and the pin outcome. The
 * pin outcome is stored twice: as a count and as a set of standing pin numbers. No logic ties
 * beatenPins to the size of stayedPins.
 */
package ru.raltavel.bowling.common;

import java.io.Serializable;
import java.util.Set;

/**
 * Class ThrowParams intended to exchange particular throw params with peer
 */
public class ThrowParams implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private float position;	
	private float angle;
	private float velocity;
	private float torque;
	private int ballNumber;	// Attention! Numbers from 1
	private int beatenPins; 
	private Set<Integer> stayedPins;	// Attention! Numbers from 1
	
	public float getPosition() {
		return position;
	}
	public void setPosition(float position) {
		this.position = position;
	}
	public float getAngle() {
		return angle;
	}
	public void setAngle(float angle) {
		this.angle = angle;
	}
	public float getVelocity() {
		return velocity;
	}
	public void setVelocity(float velocity) {
		this.velocity = velocity;
	}
	public float getTorque() {
		return torque;
	}
	public void setTorque(float torque) {
		this.torque = torque;
	}
	public int getBallNumber() {
		return ballNumber;
	}
	public void setBallNumber(int ballNumber) {
		this.ballNumber = ballNumber;
	}
	public int getBeatenPins() {
		return beatenPins;
	}
	public void setBeatenPins(int beatenPins) {
		this.beatenPins = beatenPins;
	}
	public Set<Integer> getStayedPins() {
		return stayedPins;
	}
	/**
	 * The set reference is stored as given, so later changes made by the caller show through. Java
	 * serialization of this object needs a Serializable Set implementation.
	 */
	public void setStayedPins(Set<Integer> stayedPins) {
		this.stayedPins = stayedPins;
	}

}
